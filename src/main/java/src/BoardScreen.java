import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the board's side panels and the ambient clouds, flyers and birds, picks the leading player
 * and decides when the game ends. All coordinates assume a fixed 128 by 160 pixel screen.
 */
public final class BoardScreen {

    private static final int NUM_PLAYERS = 4;
    private static final int BOARD_W = 6;
    private static final int BOARD_H = 5;

    public GameCanvas game;
    public TextInputBox hud;
    public ListMenu board;
    public LocalizedText font;
    public Random random;

    /**
     * Values 0..3 choose the end and winner rules in isGameOver and selectBest.
     */
    public short mode;
    public short phase;
    public int displayMode = 0;

    public short boardRow;
    public short boardCol;
    public short frameIndex;
    /**
     * This is static, so every instance shares it. It is the column read from cityRoutes.
     */
    public static short currentPlayer2;
    public short bestIndex;

    public boolean dialogOpen;

    /**
     * A negative panel redraws the tab remembered in displayMode; a non-negative one becomes the
     * remembered tab. bgIdx -1 means no card; otherwise it indexes values, colorIndex and
     * PALETTE_D/E. A negative audioId1 skips the caption. Anchors 17, 20 and 24 are the MIDP
     * Graphics values TOP|HCENTER, TOP|LEFT and TOP|RIGHT.
     */
    public final void drawDetailPanel(Graphics g, int audioId1, int panel, boolean isPanelExpanded, int boardRow1, int boardCol1, int bgIdx, boolean isPurchasePage) {
        if (panel >= 0) {
            displayMode = panel;
        } else {
            panel = displayMode;
        }
        // Text and tabs start 8 pixels right of the card. With a 24-pixel card, textX is 32 and
        // each of the four tabs is (128 - 32) / 4 = 24 wide.
        int cardSize = cardImage.width;
        int cardHeight = cardImage.height;
        int textX = cardSize + 8;
        g.setColor(0);
        // The top 30 pixels are the header band and the body fills y 30..159. Expanded panels are
        // filled, collapsed ones only outlined.
        g.fillRect(0, 0, 128, 30);
        if (isPanelExpanded) {
            g.setColor(12443819);
            g.fillRect(0, 30, 128, 130);
        } else {
            g.setColor(12443819);
            g.drawRect(0, 30, 127, 129);
        }
        g.setColor(0);
        g.drawRect(1, 31, 125, 127);
        if (bgIdx == -1) {
            // Two gradients, the second reversed and inset, give the card frame a bevel. With
            // bgIdx -1 the tab's palette is used and no card image is drawn.
            drawGradient(g, PALETTE_B[panel], PALETTE_A[panel], 2, 2, cardSize + 4, cardHeight + 5, false);
            drawGradient(g, PALETTE_A[panel], PALETTE_B[panel], 4, 7, cardSize, cardHeight, false);
        } else {
            drawGradient(g, PALETTE_D[bgIdx], PALETTE_E[bgIdx], 2, 2, cardSize + 4, cardHeight + 5, false);
            drawGradient(g, PALETTE_E[bgIdx], PALETTE_D[bgIdx], 4, 7, cardSize, cardHeight, false);
            cardImage.setFrame(colorIndex[bgIdx], 0);
            cardImage.draw(g, 5, 5);
        }
        int tabWidth = (128 - textX) / 4;
        int lineHeight = font.getLineHeight() + 1;
        // Worked example with a line height of 8: lineHeight is 9, buttonsY is (30 - 9) / 2 - 1 =
        // 9, and captionMargin is (9 - 8) / 2 = 0.
        int buttonsY = (30 - lineHeight) / 2 - 1;
        int captionMargin = (buttonsY - font.getLineHeight()) / 2;
        for (int tab = 0; tab < 4; tab++) {
            g.setColor(PALETTE_C[tab]);
            // Unselected tabs get a flat PALETTE_C fill; the selected tab gets a gradient and font
            // chunk 1. Tab captions are 1..4.
            if (tab != panel) {
                font.drawChunk(0);
                g.fillRect(textX + (tab * tabWidth), captionMargin, tabWidth - 2, font.getLineHeight() + 0);
                font.setCurrentText("" + (tab + 1));
                font.drawCurrentText(textX + (tab * tabWidth) + (tabWidth / 2), captionMargin, 17);
            } else {
                font.drawChunk(1);
                drawGradient(g, PALETTE_A[tab], PALETTE_B[tab], textX + (tab * tabWidth), captionMargin, tabWidth - 2, font.getLineHeight() + 1, true);
                font.setCurrentText("" + (tab + 1));
                font.drawCurrentText(textX + (tab * tabWidth) + (tabWidth / 2), captionMargin, 17);
            }
        }
        font.drawChunk(0);
        g.setColor(12443819);
        g.fillRect(textX, lineHeight + captionMargin, (128 - textX) - 3, (30 - (lineHeight + captionMargin)) - 1);
        if (audioId1 >= 0) {
            font.drawChunk(0);
            font.drawAt(audioId1, textX + 2, lineHeight + captionMargin, 20);
        }
        // Phase 7 hides the score. An inactive player shows text 132 in place of the number.
        if (phase != 7 && bgIdx >= 0) {
            if (isPlayerActive(bgIdx)) {
                font.drawNumber(46, -4, values[bgIdx], 124, lineHeight + captionMargin, 24);
            } else {
                font.drawAt(132, 124, lineHeight + captionMargin, 24);
            }
        }
        // The per-square tables use two index orders. colorGrid, LABEL_IDS and LAYOUT_TYPES are 5
        // rows of 6, read [boardCol1][boardRow1]. ownerGrid and cellValues are read
        // [boardRow1][boardCol1]. So boardRow1 must stay below BOARD_W and boardCol1 below
        // BOARD_H.
        if (isSpecialSquare() && boardRow1 >= 0 && boardRow1 < BOARD_W && boardCol1 >= 0 && boardCol1 < BOARD_H) {
            g.setColor(colorGrid[boardCol1][boardRow1]);
            g.fillRect(textX + 2, lineHeight + buttonsY, (128 - textX) - 5, buttonsY);
            font.drawChunk(lookupFlag(colorGrid[boardCol1][boardRow1]));
            font.drawAt(LABEL_IDS[boardCol1][boardRow1], textX + 3, lineHeight + buttonsY + captionMargin, 20);
            font.drawChunk(0);
            // The arrow row is right-aligned against x 124 and moves 4 pixels left per layout
            // step, so type 3 starts at 124 - 4 * 8 / 2 = 108.
            drawArrows(g, LAYOUT_TYPES[boardCol1][boardRow1], 124 - (LAYOUT_TYPES[boardCol1][boardRow1] + 1) * 8 / 2, lineHeight + buttonsY + captionMargin);
            if (isPurchasePage) {
                // With a line height of 8 the purchase strip starts at 160 - 16 - 12 = 132.
                int purchasePanelY = 160 - 2 * font.getLineHeight() - 12;
                g.setColor(13756654);
                g.fillRect(3, purchasePanelY + 1, 124, buttonsY + 1);
                g.setColor(0);
                g.drawRect(3, purchasePanelY + 1, 123, buttonsY + 1);
                // A square that has a cellValues entry and is not a property square shows its
                // building info and returns, skipping the ownership label.
                if (cellValues[boardRow1][boardCol1] != -1 && !isPropertySquare(boardRow1, boardCol1)) {
                    drawArrows(g, buildingStage[boardRow][boardCol], 64, purchasePanelY + captionMargin + 2);
                    font.drawCentered(RARITY_TEXT_IDS[cellValues[boardRow][boardCol]], buildingStage[boardRow][boardCol], TEXT_IDS_C[buildingLevel[boardRow1][boardCol1]], 64, purchasePanelY + captionMargin + 2);
                    return;
                }
                // Label priority is utility, then railroad, then owned (ownerGrid not -1), then
                // unowned.
                int label;
                if (isUtility(boardRow1, boardCol1)) {
                    label = 102;
                } else if (isRailroad(boardRow1, boardCol1)) {
                    label = 101;
                } else if (ownerGrid[boardRow1][boardCol1] != -1) {
                    label = 98;
                } else {
                    label = 99;
                }
                // The shift applies after the subtraction, so this centres one text line inside
                // the strip of height buttonsY.
                font.drawAt(label, 64, purchasePanelY + (buttonsY - font.getLineHeight() >> 1) + 1, 17);
            }
        }
    }

    public final void drawInfoPanel(Graphics g) {
        int hint;
        // Rows are one line plus 1 apart: building, stock against price, production share, upkeep
        // against net income, value, hint. Starting 4 lines above y 80 keeps the 6-row box roughly
        // centred on y 80.
        int y = 80 - (font.getLineHeight() * 4);
        drawFramedBox(g, 2, y, 124, 6 * (font.getLineHeight() + 2) + 1, 2);
        y += 3;
        font.drawChunk(1);
        drawArrows(g, buildingStage[boardRow][boardCol], 63, y);
        font.drawCentered(TEXT_IDS_B[buildingLevel[boardRow][boardCol]], buildingStage[boardRow][boardCol], RARITY_TEXT_IDS[cellValues[boardRow][boardCol]], 64, y);
        int y2 = y + (font.getLineHeight() + 1);
        // Trend arrow: 0 when the level rose since the previous round, 1 when it fell
        if (currentPlayer2 > 0) {
            if (cityRoutes[cellValues[boardRow][boardCol]][currentPlayer2] > cityRoutes[cellValues[boardRow][boardCol]][currentPlayer2 - 1]) {
                hint = 0;
            } else {
                hint = -1;
            }
            if (cityRoutes[cellValues[boardRow][boardCol]][currentPlayer2] < cityRoutes[cellValues[boardRow][boardCol]][currentPlayer2 - 1]) {
                hint = 1;
            }
        } else {
            hint = -1;
        }
        // LEVEL_PRICES is indexed by the cityRoutes level, so levels must stay within 0..4.
        font.setCurrentText("" + game.stock[cellValues[boardRow][boardCol]] + "/" + LEVEL_PRICES[cityRoutes[cellValues[boardRow][boardCol]][currentPlayer2]]);
        font.drawNumber(33, -1, -1L, 64, y2, 17);
        if (hint >= 0) {
            arrowSprite.setFrame(hint, 0);
            arrowSprite.draw(g, 121 - arrowSprite.width, y2);
        }
        int y3 = y2 + (font.getLineHeight() + 1);
        // claimedGrid is cleared before computeProduction runs for all 7 kinds (one per
        // RARITY_TEXT_IDS entry), because the share below reads it after those calls.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                claimedGrid[i][j] = 0;
            }
        }
        for (int i = 0; i < 7; i++) {
            computeProduction(i);
        }
        int baseProd = totalProduction((int) cellValues[boardRow][boardCol]);
        // The share is a percentage: 3 claimed of a base of 12 prints 25. A base of zero or less
        // divides by 1 instead of throwing.
        font.drawNumber(35, -2, (claimedGrid[boardRow][boardCol] * 100) / (baseProd > 0 ? baseProd : 1), 64, y3, 17);
        int y4 = y3 + (font.getLineHeight() + 1);
        font.setCurrentText("" + upkeepCost(buildingLevel[boardRow][boardCol], buildingStage[boardRow][boardCol]) + "/" + (lastIncome[boardRow][boardCol] - lastUpkeep[boardRow][boardCol]));
        font.drawNumber(36, -1, -1L, 64, y4, 17);
        int y5 = y4 + (font.getLineHeight() + 1);
        font.drawNumber(34, -2, propertyValue[boardRow][boardCol], 64, y5, 17);
        int y6 = y5 + (font.getLineHeight() + 1);
        font.drawAt(137, 64, y6, 17);
        font.drawChunk(0);
    }

    public final void drawHeader(Graphics g) {
        // With a line height of 8 the box starts at 160 - 27 - 15 = 118 and is 28 high. The hint
        // shows only when autoPlay is off.
        int y = 160 - 3 * (font.getLineHeight() + 1) - 15;
        drawFramedBox(g, 2, y, 124, 3 * (font.getLineHeight() + 1) + 1, 2);
        y += 3;
        hud.draw(g);
        if (!autoPlay) {
            int hintY = y + (font.getLineHeight() + 6);
            font.drawChunk(1);
            font.drawAt(137, 64, hintY, 17);
        }
    }

    /**
     * Submits a score for every player whose fees entry is 0; hasBuilt keeps only the last result.
     * Comparisons are strict, so ties keep the lowest index, and bestIndex stays unchanged if
     * nobody beats 0.
     */
    public final void selectBest() {
        int best = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (fees[i] == 0) {
                hasBuilt = game.submitScore(values[i], mode);
            }
        }
        switch (mode) {
            case 0:
            case 1:
            case 3:
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (values[i] > best) {
                        bestIndex = (short) i;
                        best = values[i];
                    }
                }
                return;
            case 2: {
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    int matches = countMatchingColors(i);
                    if (matches > best) {
                        bestIndex = (short) i;
                        best = matches;
                    }
                }
                // Ties on matching colours are broken by the higher value
                int bestMatches = best;
                // bestValue starts at 0, so a tied player whose value is 0 or less never replaces
                // the first pass's pick.
                int bestValue = 0;
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (values[i] > bestValue && countMatchingColors(i) == bestMatches) {
                        bestIndex = (short) i;
                        bestValue = values[i];
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only when at least one square has the colour and every such square belongs to owner; a
     * colour absent from the board returns false. colorGrid is read [row][col] and ownerGrid
     * [col][row].
     */
    public final boolean allCellsMatch(int color, int owner) {
        int matched = 0;
        int total = 0;
        for (int row = 0; row < BOARD_H; row++) {
            for (int col = 0; col < BOARD_W; col++) {
                if (colorGrid[row][col] == color) {
                    total++;
                    if (ownerGrid[col][row] == owner) {
                        matched++;
                    }
                }
            }
        }
        if (matched != total || matched <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Only players with a fees entry of 0 count. The result is true when at least one such player
     * exists and each has a negative value or passes isSlotAvailable.
     */
    public final boolean allSlotsBlocked() {
        int active = 0;
        int blocked = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (fees[i] == 0) {
                active++;
                if (values[i] < 0) {
                    blocked++;
                } else if (isSlotAvailable(i)) {
                    blocked++;
                }
            }
        }
        if (active <= 0 || blocked <= 0 || active != blocked) {
            return false;
        }
        return true;
    }

    /**
     * True when the value is under 5000 and the player owns no square whose cellValues entry is
     * other than -1.
     */
    public final boolean isSlotAvailable(int slot) {
        if (values[slot] < 5000) {
            for (int col = 0; col < BOARD_W; col++) {
                for (int row = 0; row < BOARD_H; row++) {
                    if (ownerGrid[col][row] == slot && cellValues[col][row] != -1) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when exactly three of the four values are negative; all four negative returns false.
     */
    public final boolean isNearlyFull() {
        int negative = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (values[i] < 0) {
                negative++;
            }
        }
        if (negative == NUM_PLAYERS - 1) {
            return true;
        }
        return false;
    }

    /**
     * The two shared checks apply in every mode. After that, modes 0 and 2 end when cursor is -1,
     * mode 1 when any value reaches 100000, and mode 3 at 1000000. Other modes never end here.
     */
    public final boolean isGameOver() {
        if (allSlotsBlocked()) {
            return true;
        }
        if (isNearlyFull()) {
            return true;
        }
        switch (mode) {
            case 0:
            case 2:
                if (cursor == -1) {
                    return true;
                }
                return false;
            case 1:
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (values[i] >= 100000) {
                        return true;
                    }
                }
                return false;
            case 3:
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (values[i] >= 1000000) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The direction pairs must be seeded before resetCloud runs, because it reads and toggles them
     * for cloud 1.
     */
    public final void initClouds() {
        directions[0] = 3;
        cacheY[0] = 1;
        directions[1] = 3;
        cacheY[1] = 1;
        directions[2] = -3;
        cacheY[2] = -1;
        directions[3] = 3;
        cacheY[3] = -1;
        for (int i = 0; i < cloudCount; i++) {
            animLength[i] = 6000;
            resetCloud(i);
            if (i > cloudCount / 2) {
                // This stagger uses the length chosen by resetCloud, which replaces the 6000 set
                // above. Only indices above cloudCount / 2 take the upper half, so with four
                // clouds only cloud 3 does.
                animStart[i] = (animLength[i] / 2) + (randomInt(animLength[i] / 2));
            } else {
                animStart[i] = randomInt(animLength[i] / 2);
            }
        }
    }

    /**
     * Each reset picks a length of 6000 plus randomInt(1500) and a fixed path starting off screen.
     * Cloud 1 swaps direction on every reset and records the swap in directions[1] and cacheY[1].
     */
    public final void resetCloud(int i) {
        animLength[i] = randomInt(1500) + 6000;
        animStart[i] = animLength[i];
        switch (i) {
            case 0:
                cloudOffsetX[i] = -50;
                cloudOffsetY[i] = 47;
                cloudTargetX[i] = 178;
                cloudTargetY[i] = 161;
                return;
            case 1:
                if (directions[1] == 3 && cacheY[1] == 1) {
                    directions[1] = -3;
                    cacheY[1] = -1;
                    cloudOffsetX[i] = 286;
                    cloudOffsetY[i] = 179;
                    cloudTargetX[i] = 108;
                    cloudTargetY[i] = 90;
                    return;
                }
                directions[1] = 3;
                cacheY[1] = 1;
                cloudOffsetX[i] = 108;
                cloudOffsetY[i] = 90;
                cloudTargetX[i] = 286;
                cloudTargetY[i] = 179;
                return;
            case 2:
                cloudOffsetX[i] = 178;
                cloudOffsetY[i] = 89;
                cloudTargetX[i] = -50;
                cloudTargetY[i] = -25;
                return;
            case 3:
                cloudOffsetX[i] = -50;
                cloudOffsetY[i] = 89;
                cloudTargetX[i] = 178;
                cloudTargetY[i] = -25;
                return;
            default:
                return;
        }
    }

    /**
     * Called once per layer; only flyers whose flipped flag equals backLayer are drawn. Position
     * moves linearly from origin to target as particleLife falls from slotCostA. With origin x
     * 128, target 0, cost 3100 and life 1550, x is 64.
     */
    public final void drawFlyers(Graphics g, int x, int y, boolean backLayer) {
        for (int i = currentRent - 1; i >= 0; i--) {
            int frame;
            boolean mirror;
            if (flipped[i] == backLayer) {
                // Downward legs use frame 0 and upward legs frame 1; rightward legs are mirrored.
                if (dirX[i] == 3 && dirY[i] == 1) {
                    frame = 0;
                    mirror = true;
                } else if (dirX[i] != -3 || dirY[i] != 1) {
                    if (dirX[i] == 3 && dirY[i] == -1) {
                        frame = 1;
                        mirror = true;
                    } else {
                        mirror = false;
                        frame = 1;
                    }
                } else {
                    frame = 0;
                    mirror = false;
                }
                int dX = (x - (cursorSprite.width / 2)) + originX[i] + ((slotTimerB[i] - originX[i]) * (slotCostA[i] - particleLife[i]) / slotCostA[i]);
                int dY = (y - (cursorSprite.height / 2)) + originY[i] + ((slotHeight[i] - originY[i]) * (slotCostA[i] - particleLife[i]) / slotCostA[i]);
                // The sprite row is 2 minus the selected square's layout type, plus 2 for the
                // second frameIndex2 variant.
                cursorSprite.setFrame(frame, (2 - LAYOUT_TYPES[boardCol][boardRow]) + (frameIndex2[i] * 2));
                if (mirror) {
                    cursorSprite.drawMirrored(g, dX, dY);
                } else {
                    cursorSprite.draw(g, dX, dY);
                }
            }
        }
    }

    /**
     * Flyers 0..3 get directions (3,1), (-3,1), (3,-1), (-3,-1), repeating every four. Progress is
     * then staggered in eighths of the length chosen by resetFlyer, which replaces the 3100 set
     * above.
     */
    public final void initFlyers() {
        for (int i = 0; i < currentRent; i++) {
            slotCostA[i] = 3100;
            if (i % 2 == 0) {
                dirX[i] = 3;
            } else {
                dirX[i] = -3;
            }
            if ((i / 2) % 2 == 0) {
                dirY[i] = 1;
            } else {
                dirY[i] = -1;
            }
            resetFlyer(i);
            particleLife[i] = (i * slotCostA[i]) / 8;
        }
    }

    /**
     * Sets up the next leg and stores its direction, cycling (3,1) to (-3,1) to (-3,-1) to (3,-1)
     * and back. Each leg crosses 128 pixels across and 64 down or up, and upward legs run 14
     * pixels lower. A flipped flyer sits 78 pixels higher and is drawn in the back-layer pass.
     */
    public final void resetFlyer(int i) {
        int dHeight = 0;
        slotCostA[i] = randomInt(1500) + 3100;
        particleLife[i] = slotCostA[i];
        frameIndex2[i] = randomInt(2);
        if (randomInt(2) == 0) {
            flipped[i] = true;
            dHeight = -78;
        } else {
            flipped[i] = false;
        }
        if (dirX[i] == 3 && dirY[i] == 1) {
            originX[i] = 128;
            originY[i] = (dHeight + 132) + 0;
            slotTimerB[i] = 0;
            slotHeight[i] = ((dHeight + 132) + 0) + 64;
            dirX[i] = -3;
            dirY[i] = 1;
        } else if (dirX[i] == -3 && dirY[i] == 1) {
            originX[i] = 128;
            originY[i] = (((dHeight + 132) + 0) + 14) + 64;
            slotTimerB[i] = 0;
            slotHeight[i] = ((dHeight + 132) + 0) + 14;
            dirX[i] = -3;
            dirY[i] = -1;
        } else if (dirX[i] == -3 && dirY[i] == -1) {
            originX[i] = 0;
            originY[i] = (dHeight + 132 + 14) + 64;
            slotTimerB[i] = 128;
            slotHeight[i] = dHeight + 132 + 14;
            dirX[i] = 3;
            dirY[i] = -1;
        } else if (dirX[i] == 3 && dirY[i] == -1) {
            originX[i] = 0;
            originY[i] = 132 + dHeight + 0;
            slotTimerB[i] = 128;
            slotHeight[i] = 132 + dHeight + 0 + 64;
            dirX[i] = 3;
            dirY[i] = 1;
        }
    }

    /**
     * Birds get a random start direction, then the same half-and-half stagger as the clouds.
     */
    public final void initBirds() {
        for (int i = 0; i < birdCount; i++) {
            birdRange[i] = randomInt(1500) + 1500;
            if (randomInt(2) == 0) {
                birdDirX[i] = 3;
            } else {
                birdDirX[i] = -3;
            }
            if (randomInt(2) == 0) {
                birdDirY[i] = 1;
            } else {
                birdDirY[i] = -1;
            }
            resetBird(i);
            if (i > birdCount / 2) {
                birdProgress[i] = (birdRange[i] / 2) + (randomInt(birdRange[i] / 2));
            } else {
                birdProgress[i] = randomInt(birdRange[i] / 2);
            }
        }
    }

    /**
     * Legs run from (64, 148) to (108, 126), back to centre, out to (20, 126), and back to centre.
     * Each stored direction describes the leg just set up. The length is 1500 plus
     * randomInt(1500).
     */
    public final void resetBird(int i) {
        birdRange[i] = randomInt(1500) + 1500;
        birdProgress[i] = birdRange[i];
        if (birdDirX[i] == 3 && birdDirY[i] == 1) {
            birdStartX[i] = 64;
            birdStartY[i] = (128 + 20) - 0;
            birdEndX[i] = 108;
            birdEndY[i] = (128 - 2) - 0;
            birdDirX[i] = 3;
            birdDirY[i] = -1;
        } else if (birdDirX[i] == -3 && birdDirY[i] == 1) {
            birdStartX[i] = 64;
            birdStartY[i] = (128 + 20) - 0;
            birdEndX[i] = 20;
            birdEndY[i] = (128 - 2) - 0;
            birdDirX[i] = -3;
            birdDirY[i] = -1;
        } else if (birdDirX[i] == 3 && birdDirY[i] == -1) {
            birdStartX[i] = 108;
            birdStartY[i] = (128 - 2) - 0;
            birdEndX[i] = 64;
            birdEndY[i] = (128 + 20) - 0;
            birdDirX[i] = -3;
            birdDirY[i] = 1;
        } else if (birdDirX[i] == -3 && birdDirY[i] == -1) {
            birdStartX[i] = 20;
            birdStartY[i] = (128 - 2) - 0;
            birdEndX[i] = 64;
            birdEndY[i] = (128 + 20) - 0;
            birdDirX[i] = 3;
            birdDirY[i] = 1;
        }
    }

    public final void drawBirds(Graphics g, int x, int y) {
        for (int i = 0; i < birdCount; i++) {
            boolean mirror;
            int frame;
            // Downward legs use frames 0 and 1, upward legs frames 2 and 3; rightward legs are
            // mirrored. birdFrame picks the sprite row.
            if (birdDirX[i] == 3 && birdDirY[i] == 1) {
                frame = 0;
                mirror = true;
            } else if (birdDirX[i] != -3 || birdDirY[i] != 1) {
                if (birdDirX[i] == 3 && birdDirY[i] == -1) {
                    frame = 2;
                    mirror = true;
                } else {
                    mirror = false;
                    frame = 2;
                }
            } else {
                frame = 0;
                mirror = false;
            }
            int dX = (x - (iconSprite.width / 2)) + birdStartX[i] + ((birdEndX[i] - birdStartX[i]) * (birdRange[i] - birdProgress[i]) / birdRange[i]);
            int dY = (y - (iconSprite.height / 2)) + birdStartY[i] + ((birdEndY[i] - birdStartY[i]) * (birdRange[i] - birdProgress[i]) / birdRange[i]);
            // Wing flap: alternate frames every 256 ticks
            if ((birdProgress[i] / 256) % 2 == 0) {
                frame++;
            }
            iconSprite.setFrame(frame, birdFrame[i]);
            if (mirror) {
                iconSprite.drawMirrored(g, dX, dY);
            } else {
                iconSprite.draw(g, dX, dY);
            }
        }
    }

    /**
     * PALETTE_A to C are indexed by tab 0..3, and PALETTE_D and E by bgIdx.
     */
    public static final short LEVEL_PRICES[] = {5, 10, 15, 20, 30};
    public static final int PALETTE_A[] = {33084, 16728576, 19114, 8983244};
    public static final int PALETTE_B[] = {42308, 16742149, 28624, 11142603};
    public static final int PALETTE_C[] = {42820, 16743430, 28881, 11535307};
    public static final int PALETTE_D[] = {28881, 15007744, 15346841, 16747520};
    public static final int PALETTE_E[] = {19114, 10616832, 11347595, 16736768};
    public static final int ICON_COLORS[] = {
        14680101, 16446212, 45147, 11360305, 15899138, 15658734, 682162, 9228282, 13578372, 15724527
    };
    /**
     * LAYOUT_TYPES and LABEL_IDS are 5 rows of 6, indexed [boardCol][boardRow]. LABEL_IDS[4][5]
     * holds -1.
     */
    public static final int LAYOUT_TYPES[][] = {
        {1, 1, 1, 1, 2, 3}, {1, 1, 3, 1, 2, 3}, {1, 1, 3, 1, 2, 3}, {1, 1, 3, 2, 2, 3}, {0, 0, 0, 0, 0, 3}
    };
    public static final int LABEL_IDS[][] = {
        {76, 77, 78, 79, 80, 69}, {81, 82, 75, 83, 84, 70}, {85, 86, 74, 87, 88, 71},
        {94, 95, 73, 96, 97, 72}, {89, 90, 91, 92, 93, -1}};
    public static final int TEXT_IDS_A[] = {109, 110, 111, 112, 113, 114};
    public static final int TEXT_IDS_B[] = {103, 105, 107};
    public static final int TEXT_IDS_C[] = {104, 106, 108};
    public static final int RARITY_TEXT_IDS[] = {121, 122, 123, 124, 125, 126, 127};

    public int ticks;
    public boolean paused;
    public boolean busy = false;
    public boolean dirty = false;
    public boolean autoPlay;
    public boolean hasBuilt;

    /**
     * -1 marks an unowned square. The first index runs 0..5 and the second 0..4.
     */
    public short[][] ownerGrid;
    public short[][] propertyValue;

    public short[][] buildingStage;
    public short[][] buildingLevel;
    /**
     * -1 marks an empty square; other values index RARITY_TEXT_IDS (0..6).
     */
    public short[][] cellValues;

    public int[][] cityRoutes;
    public int[][] lastIncome;
    public int[][] lastUpkeep;
    public short[][] claimedGrid;

    public int[] values;
    /**
     * A fees entry of 0 marks a player that selectBest and allSlotsBlocked count.
     */
    public short[] fees;
    public int cursor;

    public Image boardLayer;

    public ScrollArrow arrowSprite = new ScrollArrow("arrows", 9, 1);
    public ScrollArrow cursorSprite;
    public ScrollArrow iconSprite;
    public ScrollArrow buttonSprite;
    public ScrollArrow buildingsMap;
    public ScrollArrow tileSprite;
    public ScrollArrow cardImage;

    public short[] colorIndex;

    public boolean[] flipped;

    public int currentRent;

    public int[] cloudOffsetX;
    public int[] cloudOffsetY;
    public int[] cloudTargetX;
    public int[] cloudTargetY;
    public int[] animStart;
    public int[] animLength;
    public int[] directions;
    public int[] cacheY;
    public int cloudCount;

    public int[] originX;
    public int[] originY;
    public int[] slotTimerB;
    public int[] slotHeight;
    public int[] dirX;
    public int[] dirY;
    public int[] frameIndex2;
    public int[] particleLife;
    public int[] slotCostA;

    public int[] birdStartX;
    public int[] birdStartY;
    public int[] birdEndX;
    public int[] birdEndY;
    public int[] birdProgress;
    public int[] birdRange;
    public int[] birdDirX;
    public int[] birdDirY;
    public int[] birdFrame;
    public int birdCount;

}
