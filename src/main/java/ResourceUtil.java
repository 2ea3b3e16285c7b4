import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------

public final class ResourceUtil {
    public static boolean logErrors = true;

    public final static Image loadImage(String s) {
        Image image = null;
        try {
            // Names without a dot get ".png" appended, so "logo" loads "/logo.png" while
            // "logo.jpg" loads "/logo.jpg".
            image = Image.createImage(s.indexOf('.') < 0 ? new StringBuffer().append("/").append(s).append(".png").toString() : new StringBuffer().append("/").append(s).toString());
        } catch (Exception e) {
            if (logErrors) {
                GameCanvas.log(new StringBuffer().append("can't load image ").append(s).append(" ").append(e).toString());
            }
        }
        return image;
    }

    // ---------------------------------------------------------------------

    public static final byte[] readResource(String s) {
        try {
            // Frees memory before buffering the whole file.
            System.gc();
            // The lookup is made through this class, so the path is absolute from the archive root
            // and is found wherever the application's classes are loaded from.
            InputStream inputstream = ResourceUtil.class.getResourceAsStream(new StringBuffer().append("/").append(s).toString());
            byte abyte1[] = new byte[512];
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int i = 0;
            do {
                // Reads in 512-byte chunks until read returns -1; a 1300-byte file takes three
                // reads.
                i = inputstream.read(abyte1);
                if (i < 0) {
                    break;
                }
                bytearrayoutputstream.write(abyte1, 0, i);
            } while (true);
            bytearrayoutputstream.close();
            inputstream.close();
            return bytearrayoutputstream.toByteArray();
        } catch (Exception ioexception) {
            if (logErrors) {
                GameCanvas.log(new StringBuffer().append("Can't read file ").append(s).toString());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------

    public static final void sleep(int i) {
        try {
            // An interrupted sleep just returns early.
            Thread.sleep(i);
        } catch (Exception _ex) {
        }
    }

    // ---------------------------------------------------------------------

    public static final String readJadProperty(String s) {
        String s1 = null;

        try {
            s1 = MIDletBasic.instance.getAppProperty(s);
        } catch (Throwable _ex) {
            GameCanvas.logError(new StringBuffer().append("readJAD ").append(s).toString());
        }
        return s1;
    }
}
