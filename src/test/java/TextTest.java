/*
 * Checks text as the screens lay it out, using the shared canvas's LocalizedText renderer and the
 * game's string table. It covers line layout, money formatting, digit entry in TextInputBox and
 * ListMenu scrolling. Formatted text is checked as pixels: the expected string is drawn plainly,
 * and the formatting call must draw the same image.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Text as the screens lay it out: wrapping, formatted numbers, typed input, scrolling lists. */
public class TextTest {

    /** The renderer is the canvas's, so it draws under the canvas's lock. */
    private static void assertDrawsAs(LocalizedText text, String expected, Runnable draw) {
        // Draws the expected string at 0,0 into a 128 by 12 image. It must not be blank, meaning
        // some pixel differs from the first, and it must match the pixels draw produces.
        int[] plain = MidpHost.pixels(12, g -> {
            text.setCurrentText(expected);
            text.drawCurrentText(0, 0, 20);
        });
        assertTrue("text was drawn", java.util.Arrays.stream(plain).anyMatch(p -> p != plain[0]));
        assertArrayEquals(expected, plain, MidpHost.pixels(12, g -> draw.run()));
    }

    @Test
    public void longTextsWrapWithinTheWidthAndAtTheLineBreak() {
        LocalizedText text = MidpHost.canvas().textRenderer;
        // The text buffer is shared with the game thread, so the layout is read under the canvas lock.
        synchronized (MidpHost.canvas()) {
            // The result holds the line count at [0], then each line's start and end at [2i − 1]
            // and [2i].
            short[] lines = LocalizedText.layoutHeader(192, 86, (short) 124);
            assertTrue(lines[0] >= 3);
            CompactText all = CharMapper.loadString(192, null);
            int chars = 0;
            for (int i = 1; i <= lines[0]; i++) {
                CompactText line = all.substring(lines[2 * i - 1], lines[2 * i]);
                assertTrue(line.toString(), text.measureString(line.toString()) <= 86);
                // The + 1 counts the break between lines, so the sum equals length + 1 only when
                // the lines cover the whole text with nothing lost.
                chars += line.length + 1;
            }
            assertEquals(all.length + 1, chars);
            // Even at width 1000, string 191 splits in two at its explicit break.
            short[] forced = LocalizedText.layoutHeader(191, 1000, (short) 124);
            assertEquals(2, forced[0]);
            assertEquals("Welcome!", CharMapper.loadString(191, null).substring(forced[1], forced[2]).toString());
        }
    }

    @Test
    public void moneyShowsWithThousandsSeparators() {
        LocalizedText text = MidpHost.canvas().textRenderer;
        // With -4 the value is drawn as money with a comma every three digits: -1002000 becomes
        // $-1,002,000, and 999 has no comma.
        assertDrawsAs(text, "$-1,002,000", () -> text.drawNumber(46, -4, -1002000, 0, 0, 20));
        assertDrawsAs(text, "$999", () -> text.drawNumber(46, -4, 999, 0, 0, 20));
        assertDrawsAs(text, "Cash: $15,000", () -> text.drawNumber(9, -4, 15000, 0, 0, 20));
        assertDrawsAs(text, "Hand the phone to Kettle.", () -> text.drawNumber(146, -3, 111, 0, 0, 20));
        // A placeholder is looked for within the text alone, not in the buffer it shares.
        assertEquals(-1, new CompactText("$%s").substring(0, 2).indexOf(new CompactText("%s"), 0));
    }

    @Test
    public void typedDigitsFillTheBoxUpToItsLastSlot() {
        TextInputBox box = new TextInputBox(MidpHost.canvas());
        // The box holds at most three characters.
        box.setup("", 0, 0, 40, 12, 3, 1);
        // Keys 10, 11 and 12 type 1, 2 and 3, since the digit is the key minus 9.
        assertTrue(box.handleKey(10));
        assertTrue(box.handleKey(11));
        assertTrue(box.handleKey(12));
        assertEquals("123", box.text);
        // Key 17 types 8, which replaces the last character when the box is full.
        box.handleKey(17);
        assertEquals("the last slot is overwritten", "128", box.text);
        // Key 7 is taken but changes nothing, whereas key 1 is not taken at all.
        assertTrue(box.handleKey(7));
        assertEquals("128", box.text);
        assertFalse(box.handleKey(1));
        // Keys 6 and 20 each delete one character, and 6 on an empty box is not taken.
        assertTrue(box.handleKey(6));
        assertEquals("12", box.text);
        assertTrue(box.handleKey(20));
        assertEquals("1", box.text);
        box.handleKey(6);
        assertFalse("nothing left to delete", box.handleKey(6));
    }

    @Test
    public void aListScrollsOnlyWithinItsLines() {
        GameCanvas c = MidpHost.canvas();
        // The list shows the lines of string 192, and last is the highest first line that still
        // fills the view.
        ListMenu list = new ListMenu(c, 0, 2, 4, 0, 0, 60, c.textRenderer);
        list.setItemsSimple(192, false, 0);
        int last = list.count - list.maxVisible;
        assertTrue(last > 0);
        // Up at the top is still taken, but the first line stays at 0.
        assertTrue(list.scroll(1));
        assertEquals(0, list.first);
        // Scrolling down last + 2 times stops at last.
        for (int i = 0; i < last + 2; i++) {
            assertTrue(list.scroll(17));
        }
        assertEquals(last, list.first);
        assertTrue(list.scroll(11));
        assertEquals(last - 1, list.first);
        // Key 5 is not a scroll key, so it is not taken.
        assertFalse(list.scroll(5));
    }
}
