/*
 * A single-line numeric entry field drawn on the game canvas. setup places the box and loads its
 * text, handleKey turns key codes into digit input or deletion, tick moves the cursor after a
 * second without input, and draw paints the box, the visible chars and a blinking cursor. Each
 * char is measured on its own through game.textRenderer, and scrollToCursor picks the first
 * visible char so the rest fits in boxWidth. text, cursor and scrollStart are shared by all
 * methods; setup, insertChar and tick keep cursor at most maxLength - 1.
 */
import javax.microedition.lcdui.Graphics;

public final class TextInputBox {
    public TextInputBox(GameCanvas gameCanvas) {
        game = gameCanvas;

        // One second, restarted by every handled key.
        blinkTimer = 1000L;
        text = "";
        cursor = 0;
    }

    public final void setup(String value, int x, int y,
                            int width, int height, int maxChars,
                            int lengthTest) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
        text = value;
        maxLength = maxChars;
        scrollStart = 0;

        if (text.length() == 0) {
            cursor = 0;
            return;
        }

        cursor = text.length();

        // The text itself is not cut: "12345" with maxLength 4 keeps all five chars and puts the
        // cursor at 3.
        if (cursor >= maxLength) cursor = maxLength - 1;
    }

    public final void scrollToCursor() {
        // Restarts from the first char and drops one char at a time from the left until the
        // remaining width plus one fits; the cursor position is not consulted.
        scrollStart = 0;

        int len = text.length();
        boolean finished = false;
        while (!finished) {
            int sum = 0;

            for (int i = scrollStart; i < len; i++) {
                game.textRenderer.setCurrentText("" + text.charAt(i));
                sum += game.textRenderer.measureCurrentText();
            }

            if (sum + 1 > boxWidth) {
                // scrollStart can reach len only when boxWidth is below 1, since an empty run
                // measures 0.
                if (scrollStart >= len) finished = true;
                else scrollStart++;
            } else finished = true;
        }
    }

    public final void insertChar(int index) {
        if (index >= 9 && index <= 18) {
            // Codes 9 to 18 give '0' to '9': 12 - 9 + 48 = 51, which is '3'.
            char digit = (char) ((index - 9) + 48);

            // Everything from the cursor on is replaced by the digit: "123" with cursor 1 and code
            // 14 becomes "15" with cursor 2.
            text = cursor > 0 ? text.substring(0,
                    cursor) + digit : "" + digit;
            if (cursor < maxLength - 1) cursor++;
        }
    }

    public final boolean deleteChar() {
        if (cursor == 0 && text.length() == 0) return false;

        int len = text.length();
        int dec = 0;

        // At or past the end the last char goes: "123" with cursor 3 becomes "12" and cursor 2.
        // Otherwise the text is cut at the cursor, so cursor 1 gives "1"; cursor 0 empties the
        // text and stays 0.
        if (cursor >= len) dec = 1;
        text = text.substring(0, cursor - dec);

        if (cursor > 0) cursor = text.length();

        return true;
    }

    public final boolean handleKey(int key) {
        boolean processed = false;

        switch (key) {
            case 6, 20 -> processed = deleteChar();
            // Codes 7 and 8 count as handled and restart the timer, but insertChar changes nothing
            // for them.
            case 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 8 -> {
                processed = true;
                insertChar(key);
            }
        }

        if (processed) blinkTimer = 1000L;

        return processed;
    }

    public final void tick(long delay) {
        if (blinkTimer > 0L) {
            blinkTimer -= delay;

            if (blinkTimer <= 0L && text.length() > 0) {
                // After one full second without a key the cursor steps one place right, but never
                // past the text end or maxLength - 1. With empty text the timer is not restarted
                // until a key arrives.
                if (cursor < text.length() && cursor < maxLength - 1) cursor++;

                blinkTimer = 1000L;
            }
        }
    }

    public final void draw(Graphics gfx) {
        // Bit 9 of the clock flips every 512 ms, switching the cursor between two colours.
        int col = (System.currentTimeMillis() >> 9 &
                1L) == 0L ? -30584 : -120;

        boolean cursorDrawn = false;
        int curWidth = 0;

        scrollToCursor();

        int x = boxX;
        int y = boxY;
        int h = boxHeight;

        gfx.setColor(11206570);
        gfx.fillRect(x, y, boxWidth, h);
        gfx.setColor(-1);
        gfx.drawRect(x, y, boxWidth, h);

        // Draws inside the frame: 1 pixel in from the left, 2 from the top, and 4 pixels shorter.
        x += 1;
        y += 2;
        h -= 4;

        for (int i = scrollStart; i < text.length(); i++) {
            game.textRenderer.setCurrentText("" + text.charAt(i));
            curWidth = game.textRenderer.measureCurrentText();

            // The cursor is a block behind the char at its index; if that char is not drawn, a
            // 2-pixel bar follows the last char instead.
            if (cursor == i) {
                cursorDrawn = true;
                gfx.setColor(col);
                gfx.fillRect(x, y, curWidth, h);
            }

            game.textRenderer.drawCurrentText(x, y, 20);

            x += curWidth;
        }

        if (!cursorDrawn) {
            gfx.setColor(col);
            gfx.fillRect(x, y, 2, h);
        }
    }

    public String text;

    public int boxX;

    public int boxY;

    public int boxWidth;

    public int boxHeight;

    // maximum number of chars
    public int maxLength;

    // wait time
    public long blinkTimer;
    // cursor position
    public int cursor;
    // start index for scrolling
    public int scrollStart;

    public GameCanvas game;
}
