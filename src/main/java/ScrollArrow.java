import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: the image of the given name cut into a grid of columns by rows, one frame drawn
 * at a time. A missing image or an empty grid gives frameCount 0 and draws nothing.
 */
public final class ScrollArrow {
    public int width;
    public int height;
    public int frameCount;
    private Image image;
    private int columns;
    private int rows;
    private int frameX;
    private int frameY;

    public ScrollArrow(String name, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        // The image is loaded only for a positive grid, so the divisions below never divide by
        // zero; with an empty grid or no image, frameCount stays 0.
        if (columns > 0 && rows > 0) {
            image = ResourceUtil.loadImage(name);
        }
        if (image != null) {
            // Integer division drops leftover pixels: a 130-wide image cut into 4 columns gives
            // 32-wide frames, and the last 2 columns of pixels are never drawn.
            width = image.getWidth() / columns;
            height = image.getHeight() / rows;
            frameCount = columns * rows;
        }
    }

    /**
     * Selects the frame in column i and row j; a frame outside the grid is drawn as nothing.
     */
    public final void setFrame(int i, int j) {
        frameX = i;
        frameY = j;
    }

    public final void draw(Graphics g, int x, int y) {
        drawFrame(g, x, y, Sprite.TRANS_NONE);
    }

    public final void drawMirrored(Graphics g, int x, int y) {
        drawFrame(g, x, y, Sprite.TRANS_MIRROR);
    }

    private void drawFrame(Graphics g, int x, int y, int transform) {
        // Bounds are checked here, not in setFrame, so any index may be stored. A frame of zero
        // size, from an image smaller than the grid, is skipped too.
        if (frameCount == 0 || width == 0 || height == 0 || frameX < 0 || frameX >= columns || frameY < 0 || frameY >= rows) {
            return;
        }
        g.drawRegion(image, frameX * width, frameY * height, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
