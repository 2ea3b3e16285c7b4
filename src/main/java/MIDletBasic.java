/*
 * Runs the application lifecycle. The platform calls startApp, pauseApp and destroyApp, and each
 * one forwards to a single GameCanvas. That canvas is built on the first start, shown on the
 * display and run on its own thread. The static instance field exposes the running MIDlet so that
 * other classes can reach it. exitApp releases the canvas before it reports the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ---------------------------------------------------------------------

public class MIDletBasic
        extends MIDlet {
    private GameCanvas gameCanvas;

    // ---------------------------------------------------------------------

    public MIDletBasic() {
        instance = this;
    }

    // ---------------------------------------------------------------------

    public final void startApp() {
        // The null check means the canvas and its thread are created only once. A resume after a
        // pause reuses them and only clears paused.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            (new Thread(gameCanvas)).start(); //on its own thread
        }
        gameCanvas.paused = false;
    }

    // ---------------------------------------------------------------------

    public final void pauseApp() {
        GameCanvas canvas = gameCanvas;
        // Pausing sets both paused and stopRequested and stops the current audio, but startApp
        // clears only paused.
        gameCanvas.paused = true;
        canvas.stopRequested = true;
        gameCanvas.audio.stopCurrent();
    }

    // ---------------------------------------------------------------------

    public final void destroyApp(boolean flag) {
        gameCanvas.shutdown();
        if (instance != null) {
            instance = null;
        }
    }

    // ---------------------------------------------------------------------

    public final void exitApp() {
        if (gameCanvas != null) {
            gameCanvas.release();
        }
        notifyDestroyed();
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    public static MIDletBasic instance;

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
}
