/*
 * Loading helpers that hide failures behind null results. They load images and whole resources
 * from the archive root, sleep while ignoring interruption, and read application properties
 * through MIDletBasic.instance.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------

public final class ResourceUtil {
    /**
     * Turning this off silences loadImage and readResource only, because readJadProperty logs
     * regardless.
     */
    public static boolean logErrors = true;

    public final static Image loadImage(String name) {
        Image image = null;
        try {
            // A name without a dot gets .png appended, so "logo" loads /logo.png while "logo.gif"
            // loads /logo.gif unchanged.
            image = Image.createImage(name.indexOf('.') < 0 ? "/" + name + ".png" : "/" + name);
        } catch (Exception e) {
            if (logErrors) {
                GameCanvas.log("can't load image " + name + " " + e);
            }
        }
        return image;
    }

    // ---------------------------------------------------------------------

    public static final byte[] readResource(String name) {
        try {
            System.gc();
            // The lookup is made through this class, so the path is absolute from the archive root
            // and is found wherever the application's classes are loaded from.
            InputStream input = ResourceUtil.class.getResourceAsStream("/" + name);
            byte buffer[] = new byte[512];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int count = 0;
            // Each read takes at most 512 bytes and the loop stops when read returns -1, so a
            // 1300-byte resource needs at least three reads.
            do {
                count = input.read(buffer);
                if (count < 0) {
                    break;
                }
                output.write(buffer, 0, count);
            } while (true);
            output.close();
            input.close();
            return output.toByteArray();
        } catch (Exception e) {
            if (logErrors) {
                GameCanvas.log("Can't read file " + name);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------

    public static final void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------------

    public static final String readJadProperty(String name) {
        String value = null;

        try {
            // Before construction or after destroyApp clears instance, this throws, and the method
            // returns null.
            value = MIDletBasic.instance.getAppProperty(name);
        } catch (Throwable e) {
            GameCanvas.logError("readJAD " + name);
        }
        return value;
    }
}
