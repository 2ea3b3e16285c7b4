import static org.junit.Assert.*;

import org.junit.Test;

/** Sounds the game requests, played through the host's MIDI players. */
public class SoundTest {

    @Test
    public void aRequestedSoundPlaysAndTheIntroCutsIn() {
        MidpHost.canvas();
        MidiPlayer audio = new MidiPlayer();
        audio.loadSounds();
        try {
            for (int i = 0; i < MidiPlayer.soundNames.length; i++) {
                assertNotNull(MidiPlayer.soundNames[i], audio.players[i]);
            }
            audio.requestSound(5);
            assertTrue(audio.hasSound());
            MidpHost.waitUntil(() -> audio.playingSound == 5);
            // The intro has the lowest priority, but a switch between it and the others always plays.
            MidpHost.waitUntil(() -> audio.players[0] != null);
            audio.requestSound(0);
            MidpHost.waitUntil(() -> audio.playingSound == 0);
            audio.stopCurrent();
            assertEquals(-1, audio.playingSound);
            assertNull(audio.player);
            audio.requestSound(-1);
            assertEquals(-1, audio.requestedSound);
        } finally {
            audio.shutdown();
        }
    }
}
