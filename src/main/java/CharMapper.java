import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The text engine behind LocalizedText: the strings of the resource /hdr looked up by id, and
 * bitmap fonts drawn glyph by glyph from a font image strip with its width table.
 * <p>
 * /hdr is Latin-1 text, one entry a line: "@code" names a language and its font folder,
 * "id=text" holds a string, lines starting with # are comments. In a string '|' is a forced
 * line break and '%' with one code char is the placeholder that LocalizedText fills.
 * The width table (.rff) holds the glyph height, the first char code, the char count and then
 * one width per char; the glyphs stand side by side in the image in that order.
 */
public final class CharMapper {
    private static MIDlet midlet;
    private static String[] languageCodes = new String[0];
    private static byte[][] strings = new byte[0][];
    private static Font font;
    private static Graphics graphics;
    private static int language;
    private static int style;

    private static final class Font {
        Image image;
        int height;
        int first;
        int[] widths;
        int[] offsets;
    }

    public static void init(MIDlet m) {
        midlet = m;
    }

    /** Reads the strings; returns how many entries were read. */
    public static int loadTextHeader(byte[] data) {
        if (data == null) {
            return 0;
        }
        Vector codes = new Vector();
        byte[][] table = new byte[0][];
        int entries = 0;
        int start = 0;
        while (start < data.length) {
            int end = start;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            // Dropping a trailing '\r' lets files with CRLF line ends parse the same as files with
            // LF line ends.
            int lineEnd = end > start && data[end - 1] == '\r' ? end - 1 : end;
            // Language lines keep their order, so a language's index is its place among the "@"
            // lines.
            if (lineEnd > start && data[start] == '@') {
                codes.addElement(new String(data, start + 1, lineEnd - start - 1));
            } else if (lineEnd > start && data[start] != '#') {
                int eq = start;
                while (eq < lineEnd && data[eq] != '=') {
                    eq++;
                }
                if (eq < lineEnd) {
                    // The text before the first '=' must be a decimal id. Anything else makes
                    // parseInt throw, and the earlier table stays in use.
                    int id = Integer.parseInt(new String(data, start, eq - start).trim());
                    if (id >= table.length) {
                        // The 64 spare slots keep a run of rising ids from reallocating on every
                        // line; id 0 first gives a table of 64.
                        byte[][] grown = new byte[id + 64][];
                        System.arraycopy(table, 0, grown, 0, table.length);
                        table = grown;
                    }
                    // Only the first '=' splits the line, so later '=' chars belong to the text. A
                    // repeated id replaces the earlier text but is counted again.
                    table[id] = new byte[lineEnd - eq - 1];
                    System.arraycopy(data, eq + 1, table[id], 0, lineEnd - eq - 1);
                    entries++;
                }
            }
            // This skips the '\n'. A last line without one ends the loop because end reached
            // data.length.
            start = end + 1;
        }
        // Both tables are replaced whole, so ids from an earlier load that are absent now read as
        // empty.
        strings = table;
        languageCodes = new String[codes.size()];
        codes.copyInto(languageCodes);
        return entries;
    }

    /** Returns -1 - index of the language to use: the requested one when it exists, else 0. */
    public static int chooseLanguage(int requested) {
        if (requested >= 0 && requested < languageCodes.length) {
            // For example, requested 2 gives -3. Any out-of-range request gives -1, which stands
            // for index 0.
            return -1 - requested;
        }
        return -1;
    }

    public static String getLanguageCode(int index) {
        return index >= 0 && index < languageCodes.length ? languageCodes[index] : "";
    }

    public static Object createFont(Image image, byte[] table) {
        Font f = new Font();
        f.image = image;
        if (table != null && table.length >= 3) {
            // Masking with 255 reads the bytes unsigned, so height, first code, count and widths
            // are all 0..255.
            f.height = table[0] & 255;
            f.first = table[1] & 255;
            int count = table[2] & 255;
            f.widths = new int[count];
            f.offsets = new int[count];
            int x = 0;
            // A table shorter than its count leaves the rest of the widths at 0; those chars draw
            // nothing and take no space.
            for (int i = 0; i < count && 3 + i < table.length; i++) {
                f.widths[i] = table[3 + i] & 255;
                // Offsets are running sums of the widths: widths 3, 5, 4 give offsets 0, 3, 8 in
                // the strip.
                f.offsets[i] = x;
                x += f.widths[i];
            }
        } else {
            f.widths = new int[0];
            f.offsets = new int[0];
        }
        return f;
    }

    public static void setFont(Object f) {
        font = (Font) f;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void setLanguage(int index) {
        language = index;
    }

    public static void setStyle(int s) {
        style = s;
    }

    /** Puts string id into target (a new CompactText when target is null); a missing id is empty. */
    public static CompactText loadString(int id, CompactText target) {
        // A missing or out-of-range id yields an empty text rather than null.
        byte[] text = id >= 0 && id < strings.length && strings[id] != null ? strings[id] : new byte[0];
        if (target == null) {
            target = new CompactText();
        }
        target.data = text;
        target.offset = 0;
        target.length = (short) text.length;
        target.mode = 1;
        return target;
    }

    public static CompactText loadHeaderString(int header, int format, CompactText target) {
        return loadString(header, target);
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces and at breakChar. Entry 0 of the
     * result is the line count, then each line has its start and end index.
     */
    public static short[] wrapText(CompactText text, Object unused, int maxWidth, short breakChar) {
        // The worst case is a break at every char, which gives length + 1 lines of two entries
        // each, plus the count.
        short[] lines = new short[1 + 2 * (text.length + 1)];
        int count = 0;
        int start = 0;
        int lastSpace = -1;
        int width = 0;
        int i = 0;
        while (i <= text.length) {
            // A virtual break after the last char closes the final line.
            int ch = i < text.length ? text.charAt(i) : breakChar;
            if (ch == breakChar) {
                lines[1 + 2 * count] = (short) start;
                // End indices are exclusive, and the break char belongs to neither line.
                lines[2 + 2 * count] = (short) i;
                count++;
                start = i + 1;
                lastSpace = -1;
                width = 0;
            } else {
                width += charWidth(ch);
                if (ch == ' ') {
                    lastSpace = i;
                }
                // Lines break only at a space after the line start. A word wider than maxWidth
                // stays whole on one overlong line.
                if (width > maxWidth && lastSpace > start) {
                    lines[1 + 2 * count] = (short) start;
                    lines[2 + 2 * count] = (short) lastSpace;
                    count++;
                    start = lastSpace + 1;
                    lastSpace = -1;
                    // Scanning rewinds to just after the space, so the chars carried over are
                    // measured again on the new line.
                    i = start;
                    width = 0;
                    continue;
                }
            }
            i++;
        }
        lines[0] = (short) count;
        return lines;
    }

    /** Draws visible lines of a wrapped text from line first (counted from 1), one font height apart. */
    public static void drawLines(CompactText text, short[] layout, int first, int visible, int x, int y, int anchor) {
        // Line n has its start at layout[2n-1] and its end at layout[2n]; lines beyond the count
        // are not drawn.
        for (int line = first; line < first + visible && line <= layout[0]; line++) {
            drawText(text.substring(layout[2 * line - 1], layout[2 * line]), x, y, anchor);
            y += getFontHeight();
        }
    }

    public static void drawText(CompactText text, int x, int y, int anchor) {
        if (graphics == null || font == null || text == null) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // Halving the width rounds down, so odd widths sit one pixel right of centre.
            x -= getTextWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= getTextWidth(text);
        }
        for (int i = 0; i < text.length; i++) {
            int glyph = text.charAt(i) - font.first;
            // Chars outside the font's range are skipped without moving x.
            if (glyph >= 0 && glyph < font.widths.length) {
                if (font.image != null && font.widths[glyph] > 0) {
                    // Each glyph is cut from row 0 of the strip at its offset and drawn
                    // untransformed at the pen position.
                    graphics.drawRegion(font.image, font.offsets[glyph], 0, font.widths[glyph], font.height, 0, x, y,
                            Graphics.TOP | Graphics.LEFT);
                }
                x += font.widths[glyph];
            }
        }
    }

    public static int getTextWidth(CompactText text) {
        int width = 0;
        for (int i = 0; text != null && i < text.length; i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    private static int charWidth(int ch) {
        // With no font set, every char is 0 wide.
        int glyph = font == null ? -1 : ch - font.first;
        return glyph >= 0 && glyph < font.widths.length ? font.widths[glyph] : 0;
    }

    public static int getFontHeight() {
        return font == null ? 0 : font.height;
    }
}
