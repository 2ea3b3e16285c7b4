/*
 * Runs the whole program from a thread that paces frames at about 20 per second. Each frame, under
 * the canvas lock, step hands the keys that keyPressed queued to the handler of the current
 * screen, and repaint with serviceRepaints then draws it through drawScreen. The pair screen and
 * menuItem is the state that all handlers and drawing share; showScreen sets it, and changeScreen
 * also drops queued keys and releases More games. A new game or Continue first shows LOADING,
 * where one board loading step runs per frame before finishLoading opens the target screen. The
 * saved game and best scores each live as record 1 of their own record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The program's controller: runs the game loop on its own thread, turns the host's keys into the
 * game's key codes, and shows the screens (main menu, new-game setup, loading, the board, the pause
 * menu with its report pages, More games and the chosen product).
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static String[] fileNames;
    /** Title text of each game mode 0..3. */
    public static final int[] modeTitleIds = {24, 25, 26, 27};

    // key codes queued besides the game keys 1..20
    public static final int KEY_LEFT_SOFT = 22;
    /**
     * keyPressed turns the soft keys -6 and -7 into these two codes; isFire accepts the left one
     * and isBack the right one.
     */
    public static final int KEY_RIGHT_SOFT = 23;

    // screens
    public static final int MENU = 1;
    public static final int SETUP = 2;
    public static final int GAME = 3;
    public static final int PAUSE = 4;
    public static final int REPORTS = 5;
    public static final int MORE_GAMES = 8;
    public static final int PRODUCT = 9;
    /**
     * While this screen is shown, step returns before reading the key queue, so up to three keys
     * pressed during loading wait and are handled after it.
     */
    public static final int LOADING = 14;

    /**
     * While true, run neither steps nor paints, but it still moves last on, so the paused time is
     * never passed to step as elapsed.
     */
    public boolean paused;
    public boolean stopRequested;
    public MidiPlayer audio = new MidiPlayer();
    public LocalizedText textRenderer = new LocalizedText(MIDletBasic.instance);
    public ScrollArrow scrollArrow;
    /**
     * Ring buffer: head equal to tail means empty, and indexes wrap with & 3, so it holds at most
     * three keys; keyPressed writes at the tail and step reads at the head, both under the canvas
     * lock.
     */
    public int[] keyQueue = new int[4];
    public int keyQueueHead;
    public int keyQueueTail;
    public int frameNumber;
    /**
     * paint blanks the whole canvas once while this is set, which also clears what lies outside
     * the 128 x 160 view after a screen change.
     */
    public boolean fullRepaint = true;
    /**
     * Index of the human player, used by the setup rows and kept in the saved game.
     */
    public int playerId;
    public int[] stock = new int[7];
    public BoardScreen board;
    public MoreGamesScreen moreGames;
    public int screen;
    /**
     * Its meaning follows the screen: main menu item, setup row, pause menu item or report page.
     */
    public int menuItem;
    public boolean soundOn = true;
    public int gameMode;
    /** What the loading screen leads to: MENU, SETUP (a new game) or GAME (the saved game). */
    public int loadingTarget;
    /**
     * Mirrors the first boolean of the saved record, written by refresh from the board's finished
     * field; the Continue item is shown only while it is true.
     */
    public boolean hasSavedGame;

    private boolean running = true;
    /**
     * Text ids of the soft key labels on the game screen, -1 when none; a left soft key press does
     * nothing while leftLabel is -1.
     */
    private int leftLabel = -1;
    private int rightLabel = -1;

    /**
     * Prepares text, sounds and More games, then loops; each frame sleeps 50 ms less the time it
     * took, but at least 10 ms, so a 35 ms frame sleeps 15 and a 60 ms frame sleeps 10.
     */
    public final void run() {
        textRenderer.load(0);
        scrollArrow = new ScrollArrow("scroll", 1, 2);
        audio.loadSounds();
        moreGames = new MoreGamesScreen(this);
        // With a null board only the saved record's first flag is read.
        hasSavedGame = readSavedGame(null);
        board = createBoard();
        startLoading(MENU);
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (!paused) {
                // keyPressed and paint take the same lock, so keys and screen state do not change
                // in the middle of a step or a paint.
                synchronized (this) {
                    if (stopRequested) {
                        // Back from a pause of the MIDlet: the game waits in its pause menu.
                        stopRequested = false;
                        if (screen == GAME) {
                            changeScreen(PAUSE, 0);
                        }
                    }
                    step(now - last);
                }
                // step can clear running, for example when the Exit item leads to shutdown; the
                // loop then ends without painting again.
                if (!running) {
                    break;
                }
                // serviceRepaints waits until the paint has finished, so the frame is counted and
                // the sleep measured after drawing.
                repaint();
                serviceRepaints();
                frameNumber++;
            }
            last = now;
            ResourceUtil.sleep((int) Math.max(10, 50 - (System.currentTimeMillis() - now)));
        }
    }

    /**
     * Builds a fresh board wired to this canvas and its text renderer; New game and Continue call
     * it, so no instance field of an earlier board carries over, while static BoardScreen fields
     * such as round are not reset here.
     */
    public final BoardScreen createBoard() {
        BoardScreen b = new BoardScreen();
        b.game = this;
        b.font = textRenderer;
        b.random = new Random();
        b.hud = new TextInputBox(this);
        b.board = new ListMenu(this, 0, 4, 4, 0, 0, 118, textRenderer);
        return b;
    }

    /** One frame: hands the queued keys to the screen shown and moves its timers on. */
    public final void step(long elapsed) {
        // The More games screen reads input its own way; the key queue is not read while it is
        // shown.
        if (screen == MORE_GAMES) {
            moreGames.processInput();
            return;
        }
        if (screen == LOADING) {
            // One loading step per frame, which lets the progress bar be drawn between steps;
            // false means loading is done.
            if (!board.loadNextStep(true)) {
                finishLoading();
            }
            return;
        }
        // The screen test stops the loop once a key has opened More games.
        while (keyQueueHead != keyQueueTail && screen != MORE_GAMES) {
            int key = keyQueue[keyQueueHead];
            // Addition binds tighter than &, so this is (head + 1) & 3, wrapping 3 to 0.
            keyQueueHead = keyQueueHead + 1 & 3;
            onKey(key);
        }
        // Board time moves on only in the game and on the report pages, so menus freeze the game
        // clock.
        if (screen == GAME) {
            board.updateTimers(elapsed);
        } else if (screen == REPORTS) {
            board.tickAnimation(elapsed);
        }
    }

    /**
     * The static loadingStep is set to 0 so the bar starts empty; showScreen keeps any keys
     * already queued.
     */
    public final void startLoading(int target) {
        loadingTarget = target;
        BoardScreen.loadingStep = 0;
        showScreen(LOADING, 0);
    }

    private void finishLoading() {
        // A new game opens the setup on row 1, the token choice, since row 0 chose the mode before
        // loading began.
        if (loadingTarget == SETUP) {
            board.initGame((short) gameMode);
            // Each player starts with a token of its own; the human changes it in the setup.
            board.fillIndices(board.tokenIndex);
            showScreen(SETUP, 1);
        } else if (loadingTarget == GAME) {
            board.initGame((short) -1);
            showScreen(GAME, 0);
        } else {
            showScreen(MENU, 0);
        }
    }

    public final void onKey(int key) {
        switch (screen) {
        case MENU:
            if (moreGames.feedByte(key) == 1) {
                // A configuration code was completed: the service may have been switched.
                moreGames.moreGamesFlag = moreGames.isActive() ? 1 : 0;
                // When More games has just been hidden, a cursor left on it falls back to New
                // game.
                if (!isMenuItemShown(menuItem)) {
                    menuItem = 0;
                }
            }
            if (isUp(key)) {
                // A step of 3 modulo 4 moves up by one, so from item 0 it wraps to Exit, skipping
                // hidden items.
                menuItem = nextMenuItem(menuItem, 3);
            } else if (isDown(key)) {
                menuItem = nextMenuItem(menuItem, 1);
            } else if (isFire(key)) {
                chooseMenuItem();
            }
            break;
        case SETUP:
            onSetupKey(key);
            break;
        case GAME:
            if (key == KEY_LEFT_SOFT) {
                if (leftLabel != -1) {
                    board.dispatchNextState();
                }
            } else if (key == KEY_RIGHT_SOFT) {
                // When a right label is shown the board may act on the key first; the pause menu
                // opens only when there is no label or advanceIfReady returns false.
                if (rightLabel == -1 || !board.advanceIfReady()) {
                    changeScreen(PAUSE, 0);
                }
            } else {
                board.handleKey(key);
            }
            break;
        case PAUSE:
            onPauseKey(key);
            break;
        case REPORTS:
            // Keys 3 and 13 (digit 4) turn back a page and 4 and 15 (digit 6) forward; (menuItem +
            // 2) % 3 takes page 0 to page 2.
            if (key == 3 || key == 13) {
                menuItem = (menuItem + 2) % 3;
            } else if (key == 4 || key == 15) {
                menuItem = (menuItem + 1) % 3;
            } else if (isFire(key) || isBack(key)) {
                showScreen(PAUSE, 1);
            }
            break;
        case PRODUCT:
            if (isFire(key)) {
                // The property index counts from 1, so selectedIndex 0 reads MG_BUYURI_1; a failed
                // request is only logged and the main menu opens either way, on More games when
                // that item is still shown.
                String uri = moreGames.getConfigProperty("MG_BUYURI_" + (moreGames.selectedIndex + 1));
                try {
                    if (uri != null) {
                        MIDletBasic.instance.platformRequest(uri);
                    }
                } catch (Exception e) {
                    logError("platformRequest " + uri + " " + e);
                }
                changeScreen(MENU, 2);
            } else if (isBack(key)) {
                changeScreen(MENU, 2);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Code 1 comes from key code -1 and 11 from digit 2, as keyPressed maps digits 0..9 to 9..18.
     */
    private static boolean isUp(int key) {
        return key == 1 || key == 11;
    }

    /**
     * Code 2 comes from key code -2 and 17 from digit 8.
     */
    private static boolean isDown(int key) {
        return key == 2 || key == 17;
    }

    /**
     * Code 5 comes from key code -5 and 14 from digit 5.
     */
    private static boolean isFire(int key) {
        return key == 5 || key == 14 || key == KEY_LEFT_SOFT;
    }

    /**
     * Code 20 comes from key code -8.
     */
    private static boolean isBack(int key) {
        return key == 6 || key == 20 || key == KEY_RIGHT_SOFT;
    }

    /** Main menu: 0 New game, 1 Continue (while a game is saved), 2 More games (while the service is on), 3 Exit. */
    public final boolean isMenuItemShown(int item) {
        // Reads as item == 1 ? hasSavedGame : (item != 2 || flag != 0), so New game and Exit are
        // always shown.
        return item == 1 ? hasSavedGame : item != 2 || moreGames.moreGamesFlag != 0;
    }

    /**
     * Terminates because items 0 and 3 are always shown; a step of 1 moves down and 3 moves up.
     */
    private int nextMenuItem(int item, int step) {
        do {
            item = (item + step) % 4;
        } while (!isMenuItemShown(item));
        return item;
    }

    private void chooseMenuItem() {
        switch (menuItem) {
        case 0:
            gameMode = 0;
            // New game goes straight to the mode row; the board is only built and loaded once a
            // mode is confirmed.
            showScreen(SETUP, 0);
            break;
        case 1:
            board = createBoard();
            startLoading(GAME);
            break;
        case 2:
            changeScreen(MORE_GAMES, 0);
            moreGames.enabled = true;
            break;
        default:
            // Item 3, Exit.
            MIDletBasic.instance.exitApp();
            break;
        }
    }

    /** Setup row 0 picks the game mode, row 1 the human's token. */
    private void onSetupKey(int key) {
        // Keys 3 and 13 (digit 4) mean left, 4 and 15 (digit 6) right.
        boolean left = key == 3 || key == 13;
        boolean right = key == 4 || key == 15;
        if (menuItem == 0) {
            if (left) {
                // Adding 3 modulo 4 steps back one mode with wrap, so mode 0 goes to 3.
                gameMode = (gameMode + 3) % 4;
            } else if (right) {
                gameMode = (gameMode + 1) % 4;
            } else if (isFire(key)) {
                board = createBoard();
                startLoading(SETUP);
            } else if (isBack(key)) {
                changeScreen(MENU, 0);
            }
        } else if (left) {
            board.previousSymbol(playerId);
        } else if (right) {
            board.nextSymbol(playerId);
        } else if (isFire(key)) {
            // refresh saves the game before its first move, so Continue can resume from the start
            // of play.
            board.setHumanPlayer(playerId);
            refresh();
            showScreen(GAME, 0);
        }
    }

    /** Pause menu: 0 resume, 1 reports, 2 sound, 3 tutorial pages, 4 save and quit. */
    private void onPauseKey(int key) {
        if (isUp(key)) {
            // Adding 4 modulo 5 moves up one item, so 0 wraps to 4.
            menuItem = (menuItem + 4) % 5;
        } else if (isDown(key)) {
            menuItem = (menuItem + 1) % 5;
        } else if (isBack(key)) {
            showScreen(GAME, 0);
        } else if (isFire(key)) {
            switch (menuItem) {
            case 0:
                showScreen(GAME, 0);
                break;
            case 1:
                // Production is recomputed and the players sorted by bank before page 0, the
                // market, is drawn.
                resetProduction();
                board.sortPlayersByBank();
                showScreen(REPORTS, 0);
                break;
            case 2:
                soundOn = !soundOn;
                // Muting stops the sound now playing, and sendCommand requests no new ones while
                // sound is off.
                if (!soundOn) {
                    audio.stopCurrent();
                }
                break;
            case 3:
                // The flag is static, so it holds for every board built later too.
                BoardScreen.showTutorial = !BoardScreen.showTutorial;
                break;
            default:
                // The game was saved when its present phase began; Continue resumes it there.
                changeScreen(MENU, 0);
                break;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int key;
        switch (keyCode) {
        // Codes -1..-5 become 1..5, -6 and -7 the soft keys, -8 becomes 20, star 7 and hash 8;
        // digits map to 9..18, so digit 5 (53) gives 14, and any other code is ignored.
        case -1: key = 1; break;
        case -2: key = 2; break;
        case -3: key = 3; break;
        case -4: key = 4; break;
        case -5: key = 5; break;
        case -6: key = KEY_LEFT_SOFT; break;
        case -7: key = KEY_RIGHT_SOFT; break;
        case -8: key = 20; break;
        case 42: key = 7; break;
        case 35: key = 8; break;
        default:
            if (keyCode < 48 || keyCode > 57) {
                return;
            }
            key = keyCode - 48 + 9;
        }
        synchronized (this) {
            // The queue is full when advancing the tail would meet the head; the key is then
            // dropped.
            if ((keyQueueTail + 1 & 3) != keyQueueHead) {
                keyQueue[keyQueueTail] = key;
                keyQueueTail = keyQueueTail + 1 & 3;
            }
        }
    }

    protected final void paint(Graphics g) {
        synchronized (this) {
            if (fullRepaint) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                fullRepaint = false;
            }
            // The game is laid out for a 128 x 160 screen, centred on larger ones.
            g.translate((getWidth() - 128) / 2, (getHeight() - 160) / 2);
            g.setClip(0, 0, 128, 160);
            textRenderer.draw(g);
            drawScreen(g, screen, menuItem);
        }
    }

    public final void drawScreen(Graphics g, int id, int item) {
        switch (id) {
        case LOADING:
            drawBackground(g, 15);
            g.setColor(0);
            g.drawRect(14, 90, 100, 8);
            g.setColor(65280);
            // The bar fills over 18 steps: at step 9 it is 99 * 9 / 18 = 49 pixels wide, and it
            // stays full past step 18.
            g.fillRect(15, 91, 99 * Math.min(BoardScreen.loadingStep, 18) / 18, 7);
            break;
        case MENU:
            drawBackground(g, 29);
            // y moves on only for shown items, so hidden ones leave no gap; Exit, item 3, uses
            // text id 4.
            for (int i = 0, y = 50; i < 4; i++) {
                if (isMenuItemShown(i)) {
                    drawItem(g, i == 3 ? 4 : i, y, i == item);
                    y += 16;
                }
            }
            break;
        case SETUP:
            // Row 0 shows the mode title between two arrow frames, row 1 the human's token icon
            // centred at x 64 with its name below.
            drawBackground(g, item == 0 ? 16 : 18);
            if (item == 0) {
                drawItem(g, modeTitleIds[gameMode], 60, true);
                board.arrowSprite.setFrame(4, 0);
                board.arrowSprite.draw(g, 14, 64);
                board.arrowSprite.setFrame(5, 0);
                board.arrowSprite.draw(g, 114 - board.arrowSprite.width, 64);
            } else {
                board.pieceIcons.setFrame(board.tokenIndex[playerId], 0);
                board.pieceIcons.draw(g, 64 - board.pieceIcons.width / 2, 50);
                drawItem(g, board.getTokenNameId(playerId), 80, true);
            }
            break;
        case GAME:
            board.render(g);
            drawSoftKeys(g, leftLabel, rightLabel);
            break;
        case PAUSE:
            drawBackground(g, 19);
            drawItem(g, 5, 40, item == 0);
            drawItem(g, 6, 56, item == 1);
            // The sound and tutorial rows show the text id of their present state: 7 or 11, 12 or
            // 13.
            drawItem(g, soundOn ? 7 : 11, 72, item == 2);
            drawItem(g, BoardScreen.showTutorial ? 12 : 13, 88, item == 3);
            drawItem(g, 14, 104, item == 4);
            break;
        case REPORTS:
            if (item == 0) {
                board.drawMarket(g);
            } else if (item == 1) {
                board.drawDemand(g);
            } else {
                board.drawStandings(g);
            }
            break;
        case MORE_GAMES:
            moreGames.render(g);
            break;
        case PRODUCT:
            drawBackground(g, 2);
            // selectedIndex is the chosen product's id, whatever its place in the list shown.
            if (moreGames.selectedIndex < moreGames.names.length) {
                textRenderer.setCurrentText(moreGames.names[moreGames.selectedIndex]);
                textRenderer.drawCurrentText(64, 50, 17);
            }
            drawItem(g, 21, 80, false);
            drawSoftKeys(g, 20, 41);
            break;
        default:
            break;
        }
    }

    /**
     * The title sits in a 24 pixel gradient band and is drawn between drawChunk(1) and
     * drawChunk(0), the same pairing drawSoftKeys uses around its labels.
     */
    private void drawBackground(Graphics g, int title) {
        g.setColor(12443819);
        g.fillRect(0, 0, 128, 160);
        BoardScreen.drawGradient(g, 33084, 42308, 0, 0, 128, 24, true);
        textRenderer.drawChunk(1);
        // Anchor 17 is HCENTER | TOP, so the title is centred on x 64; 20 is TOP | LEFT and 24 is
        // TOP | RIGHT.
        textRenderer.drawAt(title, 64, 8, 17);
        textRenderer.drawChunk(0);
    }

    private void drawItem(Graphics g, int text, int y, boolean selected) {
        if (selected) {
            g.setColor(65280);
            // The box spans x 10..117 and reaches 3 pixels above and below a line of text.
            g.drawRect(10, y - 3, 107, textRenderer.getLineHeight() + 6);
        }
        textRenderer.drawAt(text, 64, y, 17);
    }

    private void drawSoftKeys(Graphics g, int left, int right) {
        g.setColor(0);
        if (left != -1) {
            // Black boxes in the bottom 10 rows sit behind the labels, each 4 pixels wider than
            // its text; the right one ends exactly at x 128.
            g.fillRect(0, 150, textRenderer.measureText(left) + 4, 10);
        }
        if (right != -1) {
            g.fillRect(124 - textRenderer.measureText(right), 150, textRenderer.measureText(right) + 4, 10);
        }
        textRenderer.drawChunk(1);
        if (left != -1) {
            textRenderer.drawAt(left, 2, 151, 20);
        }
        if (right != -1) {
            textRenderer.drawAt(right, 126, 151, 24);
        }
        textRenderer.drawChunk(0);
    }

    public final void setSoftKeys(int left, int right) {
        leftLabel = left;
        rightLabel = right;
    }

    /**
     * Dropping queued keys keeps a key meant for the old screen from acting on the new one.
     */
    public final void prepareScreenChange() {
        resetKeys();
        fullRepaint = true;
    }

    /**
     * Sets state only: unlike changeScreen it keeps queued keys and does not release More games.
     */
    public final void showScreen(int id, int item) {
        screen = id;
        menuItem = item;
        fullRepaint = true;
    }

    public final void changeScreen(int id, int item) {
        prepareScreenChange();
        // More games is released only when it is actually left.
        if (screen == MORE_GAMES && id != MORE_GAMES) {
            moreGames.release();
        }
        if (id == MENU && !isMenuItemShown(item)) {
            item = 0;
        }
        showScreen(id, item);
    }

    public final void sendCommand(int sound) {
        if (soundOn) {
            audio.requestSound(sound);
        }
    }

    public final void resetKeys() {
        // Empties the queue by moving head onto tail; callers run inside the canvas lock.
        keyQueueHead = keyQueueTail;
    }

    public final void abortLoading() {
        changeScreen(MENU, 0);
    }

    public final void onResultsKey(int key, boolean newBest) {
        if (isFire(key)) {
            changeScreen(MENU, 0);
        }
    }

    public final void onEndGameKey(int key) {
        if (isFire(key)) {
            changeScreen(MENU, 0);
        }
    }

    public final void onPropertyAwarded() {
        board.resetAllConfetti();
    }

    public final void onPropertySold() {
        audio.vibrate2(300);
    }

    /** Units each goods type produces, as the board's cells stand now. */
    public final void resetProduction() {
        for (int i = 0; i < stock.length; i++) {
            stock[i] = board.computeProduction(i);
        }
    }

    /** Saves the game in its present round, for initGame(-1) to resume. */
    public final void refresh() {
        // Field order must match readSavedGame exactly, since the record holds no names or
        // lengths; any new field goes in the same place in both.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            BoardScreen b = board;
            out.writeBoolean(b.finished);
            out.writeShort(b.mode);
            out.writeInt(b.difficulty);
            out.writeBoolean(b.finished2);
            out.writeShort(BoardScreen.round);
            out.writeShort(b.auctionView);
            out.writeInt(b.cursor);
            out.writeShort(b.baseIncome);
            out.writeInt(b.lastResultRound);
            out.writeBoolean(b.paused);
            out.writeBoolean(b.firstRoundPending);
            out.writeBoolean(b.cardPending);
            out.writeInt(b.eventIndex);
            out.writeInt(b.activePlayer);
            out.writeInt(playerId);
            write(out, savedArrays(b));
            out.close();
            writeRecord("game", bytes.toByteArray());
            hasSavedGame = b.finished;
        } catch (IOException e) {
            logError("save " + e);
        }
    }

    /** Loads the saved game into the board. */
    public final void reset() {
        readSavedGame(board);
    }

    /** Reads the saved game into b (only its finished flag when b is null); true when it is unfinished. */
    private boolean readSavedGame(BoardScreen b) {
        // A missing record gives false; a record that ends early throws, is logged and gives
        // false, with the fields read until then already set on the board.
        byte[] data = readRecord("game");
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            boolean finished = in.readBoolean();
            if (b != null) {
                b.mode = in.readShort();
                b.difficulty = in.readInt();
                b.finished2 = in.readBoolean();
                BoardScreen.round = in.readShort();
                b.auctionView = in.readShort();
                b.cursor = in.readInt();
                b.baseIncome = in.readShort();
                b.lastResultRound = in.readInt();
                b.paused = in.readBoolean();
                b.firstRoundPending = in.readBoolean();
                b.cardPending = in.readBoolean();
                b.eventIndex = in.readInt();
                b.activePlayer = in.readInt();
                playerId = in.readInt();
                // The arrays are filled in place, so the board's arrays must already have the
                // sizes they had when saved.
                read(in, savedArrays(b));
            }
            return finished;
        } catch (IOException e) {
            logError("load " + e);
            return false;
        }
    }

    /** The board's arrays that a saved game holds, in the order they are saved. */
    private static Object[] savedArrays(BoardScreen b) {
        // Save and load share this one list, so their order always agrees; nested arrays are
        // walked row by row.
        return new Object[] {b.cash, b.tokenIndex, b.turnOrder, b.computer, b.ranking, b.bankrupt, b.resultShown,
            b.demandLevels, b.incomeHistory, b.costHistory, b.cellTypes, b.buildingLevel, b.buildingStage,
            b.priceGrid, b.ownerGrid, b.ratingGrid};
    }

    /**
     * Writes no lengths; anything other than int, short or boolean arrays is cast to Object[] and
     * walked.
     */
    private static void write(DataOutputStream out, Object a) throws IOException {
        if (a instanceof int[]) {
            for (int v : (int[]) a) out.writeInt(v);
        } else if (a instanceof short[]) {
            for (short v : (short[]) a) out.writeShort(v);
        } else if (a instanceof boolean[]) {
            for (boolean v : (boolean[]) a) out.writeBoolean(v);
        } else {
            for (Object row : (Object[]) a) write(out, row);
        }
    }

    private static void read(DataInputStream in, Object a) throws IOException {
        if (a instanceof int[]) {
            int[] v = (int[]) a;
            for (int i = 0; i < v.length; i++) v[i] = in.readInt();
        } else if (a instanceof short[]) {
            short[] v = (short[]) a;
            for (int i = 0; i < v.length; i++) v[i] = in.readShort();
        } else if (a instanceof boolean[]) {
            boolean[] v = (boolean[]) a;
            for (int i = 0; i < v.length; i++) v[i] = in.readBoolean();
        } else {
            for (Object row : (Object[]) a) read(in, row);
        }
    }

    /** Keeps the best score of each mode; true when value beats it. */
    public final boolean submitScore(int value, int mode) {
        // best starts at zero for four modes, so mode must be 0..3; with a stored best of 120, 120
        // returns false and 121 is saved and returns true, which is also returned when reading or
        // saving failed and was logged.
        int[] best = new int[4];
        byte[] data = readRecord("scores");
        try {
            if (data != null) {
                read(new DataInputStream(new ByteArrayInputStream(data)), best);
            }
            if (value <= best[mode]) {
                return false;
            }
            best[mode] = value;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(new DataOutputStream(bytes), best);
            writeRecord("scores", bytes.toByteArray());
        } catch (IOException e) {
            logError("scores " + e);
        }
        return true;
    }

    private static byte[] readRecord(String name) {
        try {
            // Opening without creating makes a missing store throw, which gives null; only record
            // 1 is read.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1 to an empty store, later writes overwrite it; failures
            // are only logged.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            logError("record store " + name + " " + e);
        }
    }

    public final void shutdown() {
        // The loop ends at its next check of running.
        running = false;
        audio.shutdown();
    }

    public final void release() {
        shutdown();
        if (moreGames != null) {
            moreGames.release();
        }
        // The sound thread closes its players as it ends; the host must not find them open.
        for (int i = 0; i < 50 && audio.players != null; i++) {
            ResourceUtil.sleep(20);
        }
    }

    public static void log(String s) {
        System.out.println(s);
    }

    /**
     * Errors go to standard error, apart from the normal log.
     */
    public static void logError(String s) {
        System.err.println(s);
    }
}
