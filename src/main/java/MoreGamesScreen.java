/*
 * A fixed 128 by 160 screen built on ConfigScreen, so keys it reads while enabled pass through
 * feedByte. Construction loads the "moregames" resource through loadData, records isActive in
 * moreGamesFlag and picks five entries from the game's text renderer fonts. processInput drains
 * the canvas key queue and calls update, or leaves through cancelSelection when the screen is not
 * enabled; selectGame stores the chosen id, switches screen and releases. loadIcon draws the first
 * sprite frame over a game icon image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoreGamesScreen extends ConfigScreen {
    /**
     * Constructor
     *
     * @param gameCanvas
     */
    public MoreGamesScreen(GameCanvas gameCanvas) {
        super(128, 160);

        game = gameCanvas;

        loadData(ResourceUtil.readResource("moregames"));

        // isActive may call reset first, since ConfigScreen resets when entries exist or
        // configuration was loaded.
        moreGamesFlag = isActive() ? 1 : 0;

        fonts = new Object[]{game.textRenderer.fontData[0],
                game.textRenderer.fontData[1],
                game.textRenderer.fontData[1],
                game.textRenderer.fontData[0],
                game.textRenderer.fontData[1]};
    }

    public final void selectGame(int gameId) {
        game.prepareScreenChange();

        // Also passed to the ScrollArrow built in loadIcon.
        selectedIndex = gameId;

        game.showScreen(9, 0);

        release();
    }

    public final void cancelSelection() {
        game.changeScreen(1, 2);
    }

    public final void render(Graphics gfx) {
        drawScreen(gfx);
    }

    public final void onShow() {
        game.fullRepaint = true;
    }

    /**
     * Process user input
     */
    public final void processInput() {
        if (enabled) {
            while (game.keyQueueHead != game.keyQueueTail) {
                int key = game.keyQueue[game.keyQueueHead];
                // The queue has four slots, so the head wraps with & 3: head 3 becomes 0. The head
                // moves past each key before feedByte sees it.
                game.keyQueueHead = game.keyQueueHead + 1 & 3;

                feedByte(key);
            }

            update();
        } else cancelSelection();
    }

    /**
     * Find game index
     *
     * @param gameName
     */
    private int findGameIndex(String gameName) {
        for (int i = 0; i < gameNames.length; i++) {
            if (gameNames[i].equals(gameName)) return i;
        }

        return -1;
    }

    /**
     * Loads an icon
     *
     * @param moreGamesIconFile
     */
    public final Image loadIcon(String moreGamesIconFile) {
        String imageName = moreGamesIconFile.toLowerCase();

        Image img;

        // Turned off so a missing icon or sprite does not log, and turned back on before
        // returning.
        ResourceUtil.logErrors = false;

        ScrollArrow iconSprite;

        // The sprite is drawn only when the base image loads and the sprite has at least one
        // frame; otherwise the loaded image, or null, is returned unchanged.
        if ((img = ResourceUtil.loadImage("mg/"
                + imageName)) != null && (iconSprite = new ScrollArrow
                ("mg/" + imageName + "spr", 1,
                        selectedIndex)).frameCount != 0) {
            // A resource image is immutable in MIDP, so it is copied onto a new mutable image that
            // can be drawn on.
            Image newImg;
            Graphics graphics;
            (graphics = (newImg = Image.createImage(img.getWidth(),
                    img.getHeight())).getGraphics()).drawImage(img, 0,
                    0, 0);
            iconSprite.setFrame(0, game.frameNumber - 1);
            int nameId;
            // The offset pair comes from the game index, so "MONYHN" at index 2 draws at 23, 20.
            // The name must match a gameNames entry exactly, since the lookup uses the original
            // case, not the lowercased file name.
            iconSprite.draw(graphics,
                    iconOffsets[2 * (nameId = findGameIndex(
                            moreGamesIconFile)) + 0],
                    iconOffsets[2 * nameId
                            + 1]);
            img = newImg;
        }

        ResourceUtil.logErrors = true;

        return img;
    }

    public int moreGamesFlag;

    public GameCanvas game;

    public int selectedIndex;

    /**
     * Order matches iconOffsets, two bytes per name.
     */
    private final String[] gameNames = {"TETRIS", "TSIMS2", "MONYHN"};

    /**
     * Icon x/y offset pairs, one per entry of gameNames
     */
    private final byte[] iconOffsets = {0, 0, 0, 0, 23, 20};
}
