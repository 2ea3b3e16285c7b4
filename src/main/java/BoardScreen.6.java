import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Main game screen: draws the board, the status bar, the menus and the card,
 * deck and statistics panels.
 */
public final class BoardScreen {
    public boolean dialogOpen;
    public int cardNumber;
    public boolean finished;
    public LocalizedText font;
    public ListMenu board;
    public Random random;
    public TextInputBox hud;
    public boolean finished2 = false;
    public ScrollArrow arrowSprite = new ScrollArrow("arrows", 9, 1);
    public ScrollArrow pieceIcons = new ScrollArrow("piecessmall", 6, 1);
    public ScrollArrow bgTiles;
    public ScrollArrow bgOverlay;
    public ScrollArrow blockStreets;
    public ScrollArrow buildings;
    public ScrollArrow boardSprites;
    public ScrollArrow cardSprite;
    public ScrollArrow cursorSprite;
    public ScrollArrow counterSprite;
    public ScrollArrow iconSprite;
    public ScrollArrow buttonSprite;
    public ScrollArrow captionIcon;
    public ScrollArrow panelSprite;
    public short mode;
    public short returnState;
    public short phase;
    public short cardIndex;
    public short boardRow;
    public short boardCol;
    public short frameIndex;
    public short currentPlayer;
    public short count;
    public static short currentPlayer2;
    public short bidderIndex;
    public short bidIndex;
    public short chosen;
    public short bestIndex;
    public short baseIncome;
    public short countA;
    public short animStep;
    public int currentBid;
    public int awardIndex;
    public int bonusTotal;
    public boolean drawingCommunity;
    public boolean bidOpen;
    public boolean showExtraRow;
    public boolean firstRoundPending;
    public int[] values;
    public short[] colorIndex;
    public short[] fees;
    public short[] levels;
    public short[] maxCosts;
    public int[] bidsMade;
    public int cursor;
    public int[][] cityRoutes;
    public short[][] cellValues;
    public short[][] ownerGrid;
    public long bonusTime;
    public short[][] claimedGrid;
    public int[] maxValues;
    public int[] currentValues;

    /**
     * Percentages applied to baseIncome in drawStats, indexed by the values stored in cityRoutes.
     */
    public static final short[] LEVEL_PRICES = new short[]{5, 10, 15, 20, 30};
    public static final int[] PLAYER_COLORS_ALT = new int[]{23599, 9721874, 17521, 10064128};
    /**
     * Five rows of six entries. drawBoard reads it as [boardCol][boardRow], and an entry of 3
     * means layout 0.
     */
    public static final int[][] LAYOUT_TYPES = new int[][]{{1, 1, 1, 1, 2, 3},
        {1, 1, 3, 1, 2, 3}, {1, 1, 3, 1, 2, 3}, {1, 1, 3, 2, 2, 3}, {0, 0, 0, 0, 0, 3}};
    /**
     * Indexed [row][column] by the piece lists, which reach only the first five columns.
     */
    public static final int[][] LABEL_IDS = new int[][]{{76, 77, 78, 79, 80, 69},
        {81, 82, 75, 83, 84, 70}, {85, 86, 74, 87, 88, 71},
        {94, 95, 73, 96, 97, 72}, {89, 90, 91, 92, 93, -1}};
    public static final int[] TEXT_IDS_B = new int[]{103, 105, 107};
    public static final int[] TEXT_IDS_C = new int[]{104, 106, 108};
    public static final int[] RARITY_TEXT_IDS = new int[]{121, 122, 123, 124, 125, 126, 127};

    public final void drawBoard(Graphics gc, boolean shiftUp) {
        loadPropertyImages();
        int renderY = -10;
        if (shiftUp) {
            // shiftUp lifts the whole board by five text lines to make room for a panel below;
            // every y origin in this method applies the same offset.
            renderY = -10 - (5 * this.font.getLineHeight());
        }
        this.blockStreets.draw(gc, 0, renderY);
        this.blockStreets.draw(gc, 0, renderY + this.blockStreets.height);
        this.blockStreets.drawMirrored(gc, 0 + this.blockStreets.width, renderY);
        this.blockStreets.drawMirrored(gc, 0 + this.blockStreets.width, renderY + this.blockStreets.height);
        drawFlyers(gc, 0, renderY, true);
        int renderY2 = 0;
        if (shiftUp) {
            renderY2 = 0 - (5 * this.font.getLineHeight());
        }
        int layoutType = 0;
        int nuSymbolY = 108;
        if (shiftUp) {
            nuSymbolY = 108 - (5 * this.font.getLineHeight());
        }
        // LAYOUT_TYPES is indexed [boardCol][boardRow], so boardCol must be 0..4 and boardRow
        // 0..5. A type of 3 falls back to layout 0.
        if (LAYOUT_TYPES[boardCol][boardRow] < 3) {
            layoutType = LAYOUT_TYPES[boardCol][boardRow];
        }
        this.cardSprite.setFrame(layoutType, 0);
        this.cardSprite.draw(gc, 12, nuSymbolY - this.cardSprite.height + 20 - 2);
        this.cardSprite.draw(gc, 116 - this.cardSprite.width, nuSymbolY - this.cardSprite.height + 20 - 2);
        int nu_edge = (128 - this.bgOverlay.width) / 2;
        // Overlay tiles start one 20 px step above the base tile. For example, unshifted with
        // count 2, they are drawn at y=88 and y=68, and the base overlay is drawn at 108.
        nuSymbolY = nuSymbolY - 20;
        gc.setClip(0, 0, 128, 160);
        this.bgOverlay.setFrame(0, this.frameIndex + 3);
        // one overlay tile per level, stacked upwards
        for (int playerIndex = 0; playerIndex < this.count; playerIndex++) {
            this.bgOverlay.draw(gc, nu_edge, nuSymbolY);
            nuSymbolY -= 20;
        }
        if (this.currentPlayer < 7) {
            // This places the top tile just above the stacked overlays. It works out to 128 - tile
            // height - 20 * count, and moves up by the same five lines as the rest when shiftUp is
            // set.
            int s_egg1 = 120 - this.bgTiles.height - 12 + 20 - (20 * this.count);
            if (shiftUp) {
                s_egg1 -= 5 * this.font.getLineHeight();
            }
            this.bgTiles.setFrame(0, this.frameIndex);
            this.bgTiles.draw(gc, (128 - this.bgTiles.width) / 2, s_egg1);
        }
        int nuSymbol2Y = 108;
        if (shiftUp) {
            nuSymbol2Y = 108 - (5 * this.font.getLineHeight());
        }
        this.bgOverlay.setFrame(0, this.frameIndex);
        this.bgOverlay.draw(gc, nu_edge, nuSymbol2Y);
        drawBirds(gc, 0, renderY2);
        this.counterSprite.setFrame(layoutType, 0);
        int nuEdge2xD = (128 - this.counterSprite.width) / 2;
        this.counterSprite.draw(gc, nuEdge2xD, nuSymbol2Y - this.counterSprite.height + 40 + 10);
        drawFlyers(gc, 0, renderY2, false);
        // Each handled phase draws one detail panel and returns. Any other phase draws only the
        // board and logs the value.
        switch (this.phase) {
            case 6:
            case 44:
                // A cell value of -1 selects text 66 instead of 39 for the same panel.
                if (this.cellValues[this.boardRow][this.boardCol] == -1) {
                    drawDetailPanel(gc, 66, 1, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                    return;
                }
                drawDetailPanel(gc, 39, 1, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            case 7:
                drawDetailPanel(gc, 64, 1, false, this.boardRow, this.boardCol, -1, false);
                return;
            case 10:
                drawDetailPanel(gc, 55, 2, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            case 12:
            case 34:
            case 36:
            case 37:
                drawDetailPanel(gc, 68, 3, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            case 17:
            case 42:
                drawDetailPanel(gc, 17, 1, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            case 20:
                drawDetailPanel(gc, 65, 2, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            case 23:
                drawDetailPanel(gc, 54, 2, false, this.boardRow, this.boardCol, this.ownerGrid[this.boardRow][this.boardCol], false);
                return;
            default:
                log("unknown state ==" + this.phase);
                return;
        }
    }

    public final void drawStatusBar(Graphics gc) {
        int intToPrint = buildCost(this.count, this.frameIndex);
        int s_nov23xHt = 0;
        // The panel is anchored to the bottom of the 160 px screen. With a line height of 10 it is
        // 81 px tall and starts at y=79.
        int nu_maths_owo = (8 * this.font.getLineHeight()) + 1;
        int counter = 160 - nu_maths_owo;
        gc.setColor(12443819);
        gc.fillRect(2, counter, 124, nu_maths_owo);
        gc.setColor(0);
        gc.drawRect(1, counter - 1, 125, nu_maths_owo + 1);
        gc.drawRect(0, counter - 2, 127, nu_maths_owo + 3);
        this.font.drawNumber(133, -4, intToPrint, 64, counter + 2, 17);
        int nu_counter2 = 4;
        int nu_maths2 = 160 - 5 * this.font.getLineHeight() - 14;
        int nu_maths3 = this.font.getLineHeight() + 5;
        // four numbered tabs, the selected one highlighted
        for (int tab = 0; tab < 4; tab++) {
            if (tab == this.cardIndex) {
                drawLevelBar(gc, 1, nu_counter2, nu_maths2, 30, nu_maths3, true);
            } else {
                gc.setColor(PLAYER_COLORS_ALT[1]);
                gc.fillRect(nu_counter2, nu_maths2, 30, nu_maths3);
                gc.setColor(0);
                gc.drawRect(nu_counter2, nu_maths2, 29, nu_maths3 - 1);
            }
            if (tab != this.cardIndex) {
                this.font.drawChunk(2);
            }
            this.font.setCurrentText("" + (tab + 1));
            this.font.drawCurrentText(nu_counter2 + 15, nu_maths2 + 2, 17);
            this.font.drawChunk(0);
            nu_counter2 += 30;
        }
        int nu_maths4 = (160 - (5 * this.font.getLineHeight())) - 14;
        int nu_maths4_1 = 15 + (3 * this.font.getLineHeight());
        // The frame turns red (0xFF0000) when this player's value is below the build cost shown
        // above it.
        if (this.values[this.levels[this.bidderIndex]] >= intToPrint) {
            gc.setColor(0);
        } else {
            gc.setColor(16711680);
        }
        gc.drawRect(1, nu_maths4, 125, nu_maths4_1 - 1);
        int nu_maths5 = (10 + (2 * this.font.getLineHeight())) - 1;
        int nu_maths6 = nu_maths4 + (this.font.getLineHeight() + 5);
        gc.setColor(16777215);
        gc.fillRect(2, nu_maths6, 124, nu_maths5);
        // While bonusTime is above 750, the arrows sit one pixel further out, which makes them
        // pulse.
        if (this.bonusTime > 750L) {
            s_nov23xHt = 1;
        }
        if (this.cardIndex < 3) {
            this.arrowSprite.setFrame(4, 0);
            this.arrowSprite.draw(gc, (32 - s_nov23xHt) - ((3 * this.arrowSprite.width) / 2), nu_maths6 + 1);
            this.arrowSprite.setFrame(5, 0);
            this.arrowSprite.draw(gc, 96 + s_nov23xHt + (this.arrowSprite.width / 2), nu_maths6 + 1);
            int nu_maths6_1 = nu_maths6 + ((this.font.getLineHeight() + 5) - 1);
            int nu_maths7 = this.font.getLineHeight() + 2;
            gc.setColor(12443819);
            gc.fillRect(5, nu_maths6_1 - 1, 118, nu_maths7);
            drawLevelBar(gc, 1, 32, (nu_maths6_1 - 2) - (this.font.getLineHeight() + 2), 64, (2 * this.font.getLineHeight()) + 5, false);
            nu_maths6 = nu_maths6_1 - ((this.font.getLineHeight() + 5) - 1);
        }
        int nu_counter0 = this.cardIndex;
        if (nu_counter0 == 1) {
            this.font.drawAt(134, 64, nu_maths6 + 1, 17);
            int nu_maths6_1 = nu_maths6 + ((this.font.getLineHeight() + 5) - 1);
            // TEXT_IDS_B has three entries, so count must be 0..2 here. RARITY_TEXT_IDS below
            // needs currentPlayer 0..6.
            this.font.drawAt(TEXT_IDS_B[this.count], 64, nu_maths6_1, 17);
        } else if (nu_counter0 != 2) {
            if (nu_counter0 != 3) {
                this.font.drawAt(136, 64, nu_maths6 + 1, 17);
                int nu_maths6_1 = nu_maths6 + ((this.font.getLineHeight() + 5) - 1);
                this.font.drawAt(RARITY_TEXT_IDS[this.currentPlayer], 64, nu_maths6_1, 17);
            } else if (this.values[this.levels[this.bidderIndex]] >= buildCost(this.count, this.frameIndex)) {
                short[] layout = LocalizedText.layoutHeader(158, 122, (short) 124);
                this.font.drawRows(158, layout, 1, layout[0], 64, nu_maths6 + 1, 17);
            } else if (this.bonusTime > 750L) {
                short[] layout2 = LocalizedText.layoutHeader(117, 122, (short) 124);
                this.font.drawRows(117, layout2, 1, layout2[0], 64, nu_maths6 + 1, 17);
            }
        } else {
            this.font.drawAt(135, 64, nu_maths6 + 1, 17);
            drawArrows(gc, this.frameIndex, 64, nu_maths6 + ((this.font.getLineHeight() + 5) - 1));
        }
    }

    public final void drawMenuButtons(Graphics gc) {
        int s_nov23 = 4;
        // The box is five rows of line height + 1, plus 8 px. For example, a line height of 10
        // gives 63 px, with the top at y=97.
        int nuMinies = (s_nov23 * (this.font.getLineHeight() + 1)) + 8;
        int nu_optimizedMenu = nuMinies + (this.font.getLineHeight() + 1);
        int nu_top = 160 - nu_optimizedMenu;
        int nu_width = 124;
        int nu_height = nu_optimizedMenu - 3;
        drawFramedBox(gc, 2, nu_top, nu_width, nu_height, 1);
        int nu_topDup = nu_top + ((this.font.getLineHeight() / 2) - 1);
        this.font.drawAt(67, 64, nu_topDup, 17);
        int nu_topDupDos = nu_topDup + (this.font.getLineHeight() + 1);
        this.font.drawAt(39, 64, nu_topDupDos, 17);
        int nu_topDupDosDup = nu_topDupDos + (this.font.getLineHeight() + 1);
        this.font.drawAt(40, 64, nu_topDupDosDup, 17);
        // Bright green (0x00FF00) while bonusTime is above 750, dark green (0x004400) otherwise,
        // so the highlight blinks.
        if (this.bonusTime > 750L) {
            gc.setColor(65280);
        } else {
            gc.setColor(17408);
        }
        int nu_top3 = 160 - nu_optimizedMenu + this.font.getLineHeight() / 2 - 1;
        // highlight around the selected entry
        gc.drawRect(5, nu_top3 + (this.font.getLineHeight() + 1) + this.cardIndex * (this.font.getLineHeight() + 1), 118, this.font.getLineHeight() + 1);
    }

    public final void drawCardInfo(Graphics gc) {
        drawBarChart(gc);
        drawCardFace(gc, 128, this.fees[this.chosen] == 0, this.bonusTotal);
        this.font.drawNumber(45, -3, getPieceColor(this.chosen), 64, 43, 17);
        int nu_topExtras = 43 + (this.font.getLineHeight() + (this.font.getLineHeight() / 3));
        this.font.drawAt(119, 64, nu_topExtras, 17);
    }

    public final void drawDeckList(Graphics graphics) {
        drawBarChart(graphics);
        drawDetailPanel(graphics, 48, 3, false, -1, -1, -1, false);
        int headerY = 33 + this.font.getLineHeight();
        drawHeaderRow(GameData.headerIds[this.mode], headerY);
        graphics.setColor(16777215);
        graphics.fillRect(14, 33, 100, 64);
        drawFramedBox(graphics, 14, 33, 100, 64, -1);
        int titleY = 33 + this.font.getLineHeight();
        this.font.drawNumber(115, -3, getPieceColor(this.bestIndex), 64, titleY, 17);
        int secondY = titleY + this.font.getLineHeight();
        int rowY = secondY + this.font.getLineHeight();
        graphics.setColor(this.bonusTime > 750L ? 65280 : 17408);
        graphics.drawRect(18, rowY - this.font.getLineHeight() / 3, 92, this.font.getLineHeight() + this.font.getLineHeight() / 3 + 1);
        this.captionIcon.setFrame(this.fees[this.bestIndex] == 0 ? 0 : 1, 0);
        this.captionIcon.draw(graphics, 114 - 2 * this.captionIcon.width / 5, 97 - this.captionIcon.height);
        // maxCosts holds player indices, not costs; each is used to index values. Inactive players
        // get no row, so later rows move up.
        for (int player = 0; player < 4; player++) {
            if (isPlayerActive(this.maxCosts[player])) {
                this.font.drawNumber(45, -3, getPieceColor(this.maxCosts[player]), 22, rowY, 20);
                this.font.drawNumber(46, -4, this.values[this.maxCosts[player]], 102, rowY, 24);
                // extra gap below the first row
                if (player == 0) {
                    rowY += this.font.getLineHeight() / 2;
                }
                rowY += this.font.getLineHeight();
            }
        }
        if (this.showExtraRow) {
            drawHeaderRow(8, 97 + this.font.getLineHeight());
        }
    }

    public final void drawSlotList(Graphics graphics) {
        // cursor encodes a 5-wide grid position. For example, cursor 13 gives column 2 and row 3.
        int intSign = this.cursor / 5;
        int roadTriples = this.cursor % 5;
        int dollarStringC = this.bidderIndex;
        // first active slot from the current bidder on
        while (dollarStringC < 3) {
            if (isPlayerActive(this.levels[dollarStringC])) {
                break;
            }
            dollarStringC++;
        }
        drawDetailPanel(graphics, 49, 0, true, intSign, roadTriples, this.levels[dollarStringC], false);
        int dollarString = 33;
        // Bidders before the current one get text 129 if they made a bid and 130 if not. Bidders
        // after it always get 131.
        for (int dollarStringE = 0; dollarStringE < this.bidderIndex; dollarStringE++) {
            if (this.bidsMade[dollarStringE] != 0) {
                dollarString += drawPlayerRow(graphics, dollarStringE, 0, dollarString, 129);
            } else {
                dollarString += drawPlayerRow(graphics, dollarStringE, 0, dollarString, 130);
            }
        }
        if (this.fees[this.levels[this.bidderIndex]] != 0) {
            if (this.bidIndex != this.bidderIndex) {
                dollarString += drawPlayerRow(graphics, this.bidderIndex, 0, dollarString, 130);
            } else {
                dollarString += drawPlayerRow(graphics, this.bidderIndex, 0, dollarString, 129);
            }
        } else if (!this.bidOpen) {
            int optionY = dollarString + 14;
            dollarString += drawPlayerRow(graphics, this.bidderIndex, 0, dollarString, -1);
            // This draw call also changes the selection. When the bidder cannot go above
            // currentBid or is inactive, cardIndex is forced to 1, so option 43 can never stay
            // selected in that case.
            if (this.fees[this.levels[this.bidderIndex]] == 0 && (this.values[this.levels[this.bidderIndex]] <= this.currentBid || !isPlayerActive(this.levels[this.bidderIndex]))) {
                this.cardIndex = 1;
            }
            if (this.cardIndex == 0) {
                int highlightX = 128 - this.font.getLineCount(44) - this.font.getLineCount(43) - 2 - 8 - 4;
                int highlightY = optionY - 1;
                int highlightWidth = this.font.getLineCount(43) + 4;
                int highlightHeight = this.font.getLineHeight() + 2;
                if (this.bonusTime > 750L) {
                    graphics.setColor(5583701);
                    graphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                }
            } else {
                int highlightX = 128 - this.font.getLineCount(44) - 2 - 8;
                int highlightY = optionY - 1;
                int highlightWidth = this.font.getLineCount(44) + 4;
                int highlightHeight = this.font.getLineHeight() + 2;
                if (this.bonusTime > 750L) {
                    graphics.setColor(5583701);
                    graphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                }
            }
            // Option 43 is drawn in chunk 2 under the opposite of the condition above, so it looks
            // disabled exactly when the selection is forced away from it.
            if (this.values[this.levels[this.bidderIndex]] > this.currentBid && isPlayerActive(this.levels[this.bidderIndex])) {
                this.font.drawChunk(0);
            } else {
                this.font.drawChunk(2);
            }
            this.font.drawAt(43, 128 - this.font.getLineCount(44) - 8 - 4, optionY, 24);
            this.font.drawChunk(0);
            this.font.drawAt(44, 128 - this.font.getLineCount(44) - 8, optionY, 20);
        } else {
            int cor_exn_fix = dollarString + 14;
            dollarString += drawPlayerRow(graphics, this.bidderIndex, 0, dollarString, -1);
            // When bidding is open, the text box replaces the two options and is placed half a
            // line above where they would be drawn.
            this.hud.boxY = cor_exn_fix - (this.font.getLineHeight() / 2);
            this.hud.draw(graphics);
        }
        for (int cervicalDisc = this.bidderIndex + 1; cervicalDisc < 4; cervicalDisc++) {
            dollarString += drawPlayerRow(graphics, cervicalDisc, 0, dollarString, 131);
        }
    }

    public final void showValue(int inputValue) {
        // The box is sized to fit seven digits and placed 8 px from the right screen edge, 1.5
        // line heights tall.
        int elbowTennis = this.font.measureString("0000000");
        int height2 = this.font.getLineHeight() + (this.font.getLineHeight() / 2);
        String inputValueStringBuilder = "" + inputValue;
        this.hud.setup(inputValueStringBuilder, 128 - elbowTennis - 8, 0, elbowTennis, height2, 6, 1);
    }

    public final void drawPieces(Graphics graphics, boolean showMatches) {
        int column = this.cursor / 5;
        int row = this.cursor % 5;
        drawDetailPanel(graphics, 49, 0, true, column, row, -1, false);
        int playerY = 33;
        for (int player = 0; player < 4; player++) {
            playerY += drawPlayerRow(graphics, player, 0, playerY, -1);
        }
        // The match list is shown only in phase 3, stacked upwards in 20 px steps from just above
        // the bottom area.
        if (showMatches && this.phase == 3) {
            int rowY = 160 - (22 + 2 * this.font.getLineHeight());
            // list the other cells that share the cursor cell's color
            for (int gridRow = 0; gridRow < 5; gridRow++) {
                for (int gridCol = 0; gridCol < 5; gridCol++) {
                    // colorGrid is read as [row][column] but ownerGrid as [column][row]; keep both
                    // index orders as they are, or the owner icon is looked up on the mirrored
                    // cell.
                    if (colorGrid[gridRow][gridCol] == colorGrid[row][column] && (gridRow != row || gridCol != column)) {
                        graphics.setColor(colorGrid[gridRow][gridCol]);
                        graphics.fillRect(3, rowY, 123, 18);
                        graphics.setColor(0);
                        graphics.drawRect(3, rowY, 123, 18);
                        this.font.drawAt(LABEL_IDS[gridRow][gridCol], 64, rowY + 5, 17);
                        short owner = this.ownerGrid[gridCol][gridRow];
                        // Only owners 0..3 get a piece icon, because colorIndex is indexed by
                        // player; any other owner value draws the row without one.
                        if (owner >= 0 && owner < 4) {
                            this.pieceIcons.setFrame(this.colorIndex[owner], 0);
                            this.pieceIcons.draw(graphics, 5, rowY + ((18 - this.pieceIcons.height) >> 1));
                        }
                        rowY -= 20;
                    }
                }
            }
        }
    }

    public final void drawPieceDetails(Graphics gc) {
        int dollarSignHappenIndex = 0;
        int cardinality = this.cursor / 5;
        int dollarSignHappenCardinality = this.cursor % 5;
        // does the current player own another cell of the same color?
        for (int dollarSignHappenGrid = 0; dollarSignHappenGrid < 5; dollarSignHappenGrid++) {
            for (int dollarSignHappenGrid2 = 0; dollarSignHappenGrid2 < 5; dollarSignHappenGrid2++) {
                // Same transposed indexing as the draw loop: colorGrid[row][col] against
                // ownerGrid[col][row]. The break leaves only the inner loop, so the outer loop
                // keeps scanning after a match is found.
                if (colorGrid[dollarSignHappenGrid][dollarSignHappenGrid2] == colorGrid[dollarSignHappenCardinality][cardinality] && (dollarSignHappenGrid != dollarSignHappenCardinality || dollarSignHappenGrid2 != cardinality) && this.levels[this.bidIndex] == this.ownerGrid[dollarSignHappenGrid2][dollarSignHappenGrid]) {
                    dollarSignHappenIndex = 1;
                    break;
                }
            }
        }
        // The first pass only decides the layout. With no other same-color cell owned by this
        // player, the panel is centred vertically instead of sitting at y=33. For example, with a
        // line height of 10 it sits at (160 - 60) / 2 = 50.
        drawBarChart(gc);
        drawDetailPanel(gc, 49, 0, false, cardinality, dollarSignHappenCardinality, this.ownerGrid[cardinality][dollarSignHappenCardinality], false);
        int panelY = 33;
        if (dollarSignHappenIndex == 0) {
            panelY = (160 - (30 + 3 * this.font.getLineHeight())) / 2;
        }
        int panelTop = panelY;
        int dolrrStrEys = colorGrid[dollarSignHappenCardinality][cardinality];
        gc.setColor(dolrrStrEys);
        gc.fillRect(14, panelY, 100, 64 - (2 * this.font.getLineHeight()));
        drawFramedBox(gc, 14, panelY, 100, 64 - (2 * this.font.getLineHeight()), -1);
        int titleY = panelY + this.font.getLineHeight();
        // The text style is chosen from the cell's color and is reset to chunk 0 only after the
        // matching rows are drawn.
        this.font.drawChunk(lookupFlag(colorGrid[dollarSignHappenCardinality][cardinality]));
        this.font.drawNumber(115, -3, getPieceColor(this.levels[this.bidIndex]), 64, titleY, 17);
        int labelY = titleY + (this.font.getLineHeight() + 4);
        this.font.drawAt(LABEL_IDS[dollarSignHappenCardinality][cardinality], 64, labelY, 17);
        int bidY = labelY + this.font.getLineHeight();
        this.font.drawNumber(10, -4, this.currentBid, 64, bidY, 17);
        int valueY = bidY + this.font.getLineHeight();
        this.font.drawNumber(9, -4, this.values[this.levels[this.bidIndex]], 64, valueY, 17);
        int realPetting = 160 - (22 + 2 * this.font.getLineHeight());
        for (int dollarSignHappenGrid3 = 0; dollarSignHappenGrid3 < 5; dollarSignHappenGrid3++) {
            for (int dollarSignHappenGrid4 = 0; dollarSignHappenGrid4 < 5; dollarSignHappenGrid4++) {
                if (colorGrid[dollarSignHappenGrid3][dollarSignHappenGrid4] == colorGrid[dollarSignHappenCardinality][cardinality] && (dollarSignHappenGrid3 != dollarSignHappenCardinality || dollarSignHappenGrid4 != cardinality) && this.levels[this.bidIndex] == this.ownerGrid[dollarSignHappenGrid4][dollarSignHappenGrid3]) {
                    dollarSignHappenIndex = 1;
                    gc.setColor(colorGrid[dollarSignHappenGrid3][dollarSignHappenGrid4]);
                    gc.fillRect(3, realPetting, 123, 18);
                    gc.setColor(0);
                    gc.drawRect(3, realPetting, 123, 18);
                    this.font.drawAt(LABEL_IDS[dollarSignHappenGrid3][dollarSignHappenGrid4], 64, realPetting + 5, 17);
                    short dollarSignHappenRealPet = this.ownerGrid[dollarSignHappenGrid4][dollarSignHappenGrid3];
                    if (dollarSignHappenRealPet >= 0 && dollarSignHappenRealPet < 4) {
                        this.pieceIcons.setFrame(this.colorIndex[dollarSignHappenRealPet], 0);
                        this.pieceIcons.draw(gc, 5, realPetting + ((18 - this.pieceIcons.height) >> 1));
                    }
                    realPetting -= 20;
                }
            }
        }
        this.font.drawChunk(0);
        if (dollarSignHappenIndex == 1) {
            // After the loop, the row position is 20 px above the topmost listed row; adding 7
            // puts text 184 in that gap.
            realPetting += 7;
            this.font.drawAt(184, 64, realPetting, 17);
        }
        this.captionIcon.setFrame(this.fees[this.levels[this.bidIndex]] == 0 ? 0 : 1, 0);
        this.captionIcon.draw(gc, 114 - this.captionIcon.width / 2, panelTop + (64 - 2 * this.font.getLineHeight()) - this.captionIcon.height);
    }

    public final void drawHeader2(Graphics gc) {
        int titleId = this.drawingCommunity ? 63 : 62;
        // A positive entry in column 2 selects both the light background and caption frame 0. An
        // entry of -1 in column 1 selects paintItems over paintItemsNoKey.
        boolean sheetOfPaper = eventTable[this.awardIndex][2] > 0;
        drawCardFace(gc, titleId, sheetOfPaper, sheetOfPaper ? 16770070 : 16727808);
        // title drawn twice, offset by one pixel, as a shadow
        this.font.drawChunk(1);
        this.font.drawString(titleId, 8, 38 + (this.font.getLineHeight() / 2));
        this.font.drawChunk(0);
        this.font.drawString(titleId, 7, 38 + (this.font.getLineHeight() / 2));
        if (eventTable[this.awardIndex][1] == -1) {
            this.board.paintItems(gc, null, false);
        } else {
            this.board.paintItemsNoKey(gc, null, false);
        }
        if (this.dialogOpen) {
            gc.setColor(0);
            gc.setClip(0, 0, 128, 160);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            gc.drawString("Card number " + this.cardNumber, 0, 136, 20);
            gc.drawString("<4 (0 to leave) 6>", 0, 112, 20);
        }
    }

    /** Draws a framed card with the given background color; returns the content top. */
    public final int drawCardFace(Graphics g, int skin, boolean isCommunity, int color) {
        drawDetailPanel(g, skin, 3, true, -1, -1, -1, false);
        g.setColor(color);
        g.fillRect(3, 38, 122, 84);
        g.setColor(0);
        g.drawRect(4, 39, 119, 81);
        this.captionIcon.setFrame(isCommunity ? 0 : 1, 0);
        this.captionIcon.draw(g, 124 - this.captionIcon.width, 121 - this.captionIcon.height);
        // This always returns 33, whatever the arguments.
        return 33;
    }

    public final void drawTitle(Graphics gc) {
        drawCardFace(gc, 48, false, 16727808);
        this.font.drawAt(120, 8, 43, 20);
        int nu_money = 43 + (this.font.getLineHeight() * 2);
        this.font.drawAt(48, 8, nu_money, 20);
    }

    public final void drawStats(Graphics graphics) {
        // Starts at 1, so the bar scale is at least 1 even when every maximum is 0.
        int maxBar = 1;
        drawDetailPanel(graphics, 50, -1, true, -1, -1, -1, false);
        int rowY = 33;
        // claimedGrid is cleared on every call before computeProduction runs. The loop bounds
        // require the grid to be at least 6 by 5.
        for (int bio = 0; bio < 6; bio++) {
            for (int chem = 0; chem < 5; chem++) {
                this.claimedGrid[bio][chem] = 0;
            }
        }
        for (int stats = 0; stats < 7; stats++) {
            this.maxValues[stats] = computeProduction(stats);
            // This is a percentage of baseIncome. cityRoutes values must be 0..4 to index
            // LEVEL_PRICES; for example, baseIncome 200 at index 2 gives 200 * 15 / 100 = 30. The
            // result is narrowed to short before it is capped at maxValues.
            this.currentValues[stats] = (short) (this.baseIncome * LEVEL_PRICES[this.cityRoutes[stats][currentPlayer2]] / 100);
            if (this.currentValues[stats] > this.maxValues[stats]) {
                this.currentValues[stats] = this.maxValues[stats];
            }
            if (this.maxValues[stats] > maxBar) {
                maxBar = this.maxValues[stats];
            }
        }
        for (int bio = 0; bio < 7; bio++) {
            this.font.drawAt(RARITY_TEXT_IDS[bio], 5, rowY + 1, 20);
            // Row 0 shows text 150 instead of a bar unless firstRoundPending is set.
            if (bio == 0 && !this.firstRoundPending) {
                this.font.drawChunk(0);
                this.font.drawAt(150, 122, rowY + 1, 24);
            } else if (this.currentValues[bio] == 0 && this.maxValues[bio] == 0) {
                drawRatioBar(graphics, 70, rowY, 53, this.font.getLineHeight() - 1, 1, 1, 64, false);
            } else {
                drawRatioBar(graphics, 70, rowY, 53, this.font.getLineHeight() - 1, this.currentValues[bio], this.maxValues[bio], maxBar, false);
            }
            rowY += this.font.getLineHeight() + 2;
        }
        drawFooterButtons(graphics);
    }

}
