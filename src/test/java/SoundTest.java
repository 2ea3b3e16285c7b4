import static org.junit.Assert.*;

import org.junit.Test;

/** Sounds the game requests, played through the host's MIDI players. */
public class SoundTest {

    @Test
    public void aRequestedSoundPlaysAndTheIntroCutsIn() {
        GameCanvas c = MidpHost.atMenu();
        MidiPlayer audio = c.audio;
        // The players load on the sound thread, so each is waited for before its sound is
        // requested.
        MidpHost.waitUntil(() -> audio.players[5] != null);
        c.sendCommand(5);
        MidpHost.waitUntil(() -> audio.playingSound == 5);
        // The intro has the lowest priority, but a switch between it and the others always plays.
        MidpHost.waitUntil(() -> audio.players[0] != null);
        c.sendCommand(0);
        MidpHost.waitUntil(() -> audio.playingSound == 0);
        // Stopping clears both the playing sound and the player.
        audio.stopCurrent();
        assertEquals(-1, audio.playingSound);
        assertNull(audio.player);
    }

    @Test
    public void theBoardViewZoomsOutAndACloseUpZoomsIn() {
        GameCanvas c = MidpHost.canvas();
        BoardScreen b = MidpHost.newBoard(0, 1);
        MidpHost.waitUntil(() -> c.audio.players[8] != null && c.audio.players[16] != null);
        // The sound thread waits while the players are held.
        synchronized (c.audio) {
            b.sendStateCommand(9);
            // Board view state 9 requests sound 8; close-up state 10 requests sound 16.
            assertEquals(8, c.audio.requestedSound);
            b.sendStateCommand(10);
            assertEquals(16, c.audio.requestedSound);
        }
    }

    @Test
    public void theManageMusicPlaysWhenTheComputerPlayersEndTheBuildPhase() {
        GameCanvas c = MidpHost.canvas();
        BoardScreen b = MidpHost.newBoard(0, 1);
        MidpHost.waitUntil(() -> c.audio.players[11] != null);
        b.bidderIndex = 0;
        b.changeGameState((short) 4);
        synchronized (c.audio) {
            // Cleared, so only a request made by the steps below can pass the check.
            c.audio.requestedSound = -1;
            // You end your build turn, then the computer players build after you.
            b.dispatchNextState();
            b.handleKey(5);
            assertEquals(8, b.phase);
            assertEquals(11, c.audio.requestedSound);
        }
    }
}
