import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless MIDP runtime in the test JVM once, running the game's MIDlet as
 * the host does, and drives its canvas with the host's key codes.
 */
public final class MidpHost {
    private static GameCanvas canvas;

    public static synchronized GameCanvas canvas() {
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/resources/game.jad", "MIDletBasic"});
            waitUntil(() -> MIDletBasic.instance != null && Display.getDisplay(MIDletBasic.instance).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(MIDletBasic.instance).getCurrent();
            waitUntil(() -> canvas.screen == GameCanvas.MENU);
        }
        return canvas;
    }

    /** Back to the main menu, so the running game stands still while a test works. */
    public static GameCanvas atMenu() {
        GameCanvas c = canvas();
        synchronized (c) {
            c.changeScreen(GameCanvas.MENU, 0);
        }
        return c;
    }

    /** Presses a host key and waits until the game thread has taken it. */
    public static void press(int keyCode) {
        GameCanvas c = canvas();
        c.keyPressed(keyCode);
        waitUntil(() -> c.keyQueueHead == c.keyQueueTail);
        // The game thread takes keys inside a step that holds the canvas lock.
        synchronized (c) {
        }
    }

    /** A new game, set up as the canvas does it, while the canvas stays at its main menu. */
    public static BoardScreen newBoard(int mode, long seed) {
        GameCanvas c = atMenu();
        BoardScreen b = c.createBoard();
        b.random.setSeed(seed);
        synchronized (c) {
            c.board = b;
            BoardScreen.loadingStep = 0;
            while (b.loadNextStep(true)) {
            }
            b.initGame((short) mode);
        }
        b.setHumanPlayer(0);
        return b;
    }

    /** Runs the loading state until the board has moved on to the state it waited for. */
    public static void finishLoading(BoardScreen b) {
        for (int i = 0; i < 100 && b.phase == 13; i++) {
            b.updateTimers(20);
        }
        Assert.assertNotEquals(13, b.phase);
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            ResourceUtil.sleep(20);
        }
    }
}
