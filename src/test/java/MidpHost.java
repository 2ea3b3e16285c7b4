import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless MIDP runtime in the test JVM once, running the game's MIDlet as
 * the host does, and drives its canvas with the host's key codes.
 */
public final class MidpHost {
    private static GameCanvas canvas;

    public static synchronized GameCanvas canvas() {
        // The runtime starts once per JVM. Every test class shares this canvas and its game
        // thread.
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/resources/game.jad", "MIDletBasic"});
            waitUntil(() -> MIDletBasic.instance != null && Display.getDisplay(MIDletBasic.instance).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(MIDletBasic.instance).getCurrent();
            // Callers start from the main menu, a known screen.
            waitUntil(() -> canvas.screen == GameCanvas.MENU);
        }
        return canvas;
    }

    /** Back to the main menu, so the running game stands still while a test works. */
    public static GameCanvas atMenu() {
        GameCanvas c = canvas();
        synchronized (c) {
            // The screen is changed under the canvas lock, as the game thread's own steps are.
            c.changeScreen(GameCanvas.MENU, 0);
        }
        return c;
    }

    /** Presses a host key and waits until the game thread has taken it. */
    public static void press(int keyCode) {
        GameCanvas c = canvas();
        c.keyPressed(keyCode);
        // An empty queue only shows that the key was taken. The empty synchronized block below
        // waits for the step handling it to finish.
        waitUntil(() -> c.keyQueueHead == c.keyQueueTail);
        // The game thread takes keys inside a step that holds the canvas lock.
        synchronized (c) {
        }
    }

    /** A new game, set up as the canvas does it, while the canvas stays at its main menu. */
    public static BoardScreen newBoard(int mode, long seed) {
        GameCanvas c = atMenu();
        BoardScreen b = c.createBoard();
        // The seed is set before loading and initGame, so one seed always gives the same board.
        b.random.setSeed(seed);
        synchronized (c) {
            c.board = b;
            // loadingStep is static, so it is reset before this board's loading steps run.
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
        // Phase 13 is the loading state. It gets at most 100 ticks of 20 ms before the assertion
        // fails.
        for (int i = 0; i < 100 && b.phase == 13; i++) {
            b.updateTimers(20);
        }
        Assert.assertNotEquals(13, b.phase);
    }

    /**
     * The pixels of a blank 128-wide image after paint draws on it, with the canvas's text renderer
     * pointed at it as the canvas paints, under the canvas's lock.
     */
    public static int[] pixels(int height, Consumer<Graphics> paint) {
        GameCanvas c = canvas();
        Image image = Image.createImage(128, height);
        synchronized (c) {
            // The renderer is pointed at the image first, so text drawn by paint lands on it too.
            c.textRenderer.draw(image.getGraphics());
            paint.accept(image.getGraphics());
        }
        // The pixels are stored row by row, 128 ints a row, so pixel (x, y) is at 128 * y + x.
        int[] rgb = new int[128 * height];
        image.getRGB(rgb, 0, 128, 0, 0, 128, height);
        return rgb;
    }

    public static void waitUntil(BooleanSupplier condition) {
        // The wait fails after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            ResourceUtil.sleep(20);
        }
    }
}
