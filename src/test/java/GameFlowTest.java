/*
 * Drives the one shared canvas through a player's session using host key codes: starting a new
 * game from the menu, quitting and continuing it, turning the pause menu's report pages, and
 * ending a build turn. Each case starts where the one before it stopped, so NAME_ASCENDING order
 * matters. Case b needs the GAME screen that case a leaves, and case d returns the canvas to the
 * menu. Board state is read inside synchronized (c), because the game thread takes keys in steps
 * that hold the canvas lock.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game as a player starts, quits and continues it, through the host's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    /**
     * Host key codes exactly as MidpHost.press passes them to the canvas's keyPressed.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @Test
    public void a_newGameStartsInTheChosenModeWithTheChosenToken() {
        GameCanvas c = MidpHost.atMenu();
        // FIRE on the main menu opens SETUP. RIGHT then FIRE takes the mode, which is asserted to
        // be 1 below. The wait covers the game-thread steps needed before SETUP shows menuItem 1.
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.SETUP, c.screen);
        MidpHost.press(RIGHT);
        MidpHost.press(FIRE);
        MidpHost.waitUntil(() -> c.screen == GameCanvas.SETUP && c.menuItem == 1);
        BoardScreen b = c.board;
        assertTokensDiffer(b);
        int token = b.tokenIndex[c.playerId];
        // RIGHT steps the human's token by one and wraps over six tokens, so token 5 becomes 0.
        MidpHost.press(RIGHT);
        assertEquals((token + 1) % 6, b.tokenIndex[c.playerId]);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.GAME, c.screen);
        synchronized (c) {
            assertEquals(1, b.mode);
            // Player 0 is the human, and the other three are computer players.
            assertArrayEquals(new short[] {0, 1, 1, 1}, b.computer);
            assertTokensDiffer(b);
            // Every one of the four players starts owning exactly one cell of the grid.
            for (int i = 0; i < 4; i++) {
                int owned = 0;
                for (short[] row : b.ownerGrid) {
                    for (short owner : row) {
                        owned += owner == i ? 1 : 0;
                    }
                }
                assertEquals(1, owned);
            }
            assertEquals(1, b.phase);
            assertTrue(c.hasSavedGame);
        }
    }

    /**
     * Fails if any two of the four players share a token index; the loop checks all six pairs.
     */
    private static void assertTokensDiffer(BoardScreen b) {
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertNotEquals(b.tokenIndex[i], b.tokenIndex[j]);
            }
        }
    }

    @Test
    public void b_quitAndContinueResumesTheSavedRound() {
        // Continues from the game that case a left running.
        GameCanvas c = MidpHost.canvas();
        BoardScreen before = c.board;
        assertEquals(GameCanvas.GAME, c.screen);
        // RIGHT_SOFT pauses the game, and UP then FIRE picks the pause menu's entry that returns
        // to the main menu.
        MidpHost.press(RIGHT_SOFT);
        assertEquals(GameCanvas.PAUSE, c.screen);
        MidpHost.press(UP);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.MENU, c.screen);
        // DOWN then FIRE continues the saved game, which the game thread loads over several steps.
        MidpHost.press(DOWN);
        MidpHost.press(FIRE);
        MidpHost.waitUntil(() -> c.screen == GameCanvas.GAME);
        synchronized (c) {
            BoardScreen after = c.board;
            // Continuing builds a new board rather than reusing the old one, so every field
            // compared below went through the save.
            assertNotSame(before, after);
            assertEquals(before.mode, after.mode);
            assertArrayEquals(before.cash, after.cash);
            assertArrayEquals(before.tokenIndex, after.tokenIndex);
            assertArrayEquals(before.computer, after.computer);
            for (int row = 0; row < 6; row++) {
                assertArrayEquals(before.ownerGrid[row], after.ownerGrid[row]);
            }
            assertArrayEquals(before.demandLevels[3], after.demandLevels[3]);
            // The round was saved in its auction; it resumes at the auction's opening dialog, and
            // is still saved there.
            assertEquals(2, after.phase);
            assertEquals(0, after.difficulty);
        }
    }

    @Test
    public void c_thePauseMenuShowsTheReportPagesTurnedWithLeftAndRight() {
        GameCanvas c = MidpHost.canvas();
        assertEquals(GameCanvas.GAME, c.screen);
        MidpHost.press(RIGHT_SOFT);
        assertEquals(GameCanvas.PAUSE, c.screen);
        // DOWN then FIRE on the pause menu opens the reports, and menuItem holds the page shown.
        MidpHost.press(DOWN);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.REPORTS, c.screen);
        int[][] pages = new int[3][];
        for (int page = 0; page < 3; page++) {
            assertEquals(page, c.menuItem);
            // Each page is drawn into a 128 by 160 image so pages can be compared pixel by pixel.
            pages[page] = MidpHost.pixels(160, g -> c.drawScreen(g, c.screen, c.menuItem));
            MidpHost.press(RIGHT);
        }
        assertEquals("the pages turn round", 0, c.menuItem);
        assertFalse(java.util.Arrays.equals(pages[0], pages[1]));
        assertFalse(java.util.Arrays.equals(pages[1], pages[2]));
        // LEFT from page 0 wraps round to page 2.
        MidpHost.press(LEFT);
        assertEquals(2, c.menuItem);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.PAUSE, c.screen);
        MidpHost.press(UP);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.GAME, c.screen);
    }

    @Test
    public void d_nextEndsTheHumansBuildTurn() {
        GameCanvas c = MidpHost.canvas();
        BoardScreen b = c.board;
        synchronized (c) {
            // Picks the first bidder slot whose player is human (computer 0), then jumps straight
            // to state 4 under the lock, so no auction has to be played.
            b.bidderIndex = 0;
            while (b.computer[b.turnOrder[b.bidderIndex]] != 0) {
                b.bidderIndex++;
            }
            b.changeGameState((short) 4);
        }
        // LEFT_SOFT ends the build turn, moving to phase 40 and keeping 4 as the state to return
        // to.
        MidpHost.press(LEFT_SOFT);
        assertEquals(40, b.phase);
        assertEquals(4, b.returnState);
        // Leaves the shared canvas at its menu so the running game stands still for whatever uses
        // it next.
        MidpHost.atMenu();
    }
}
