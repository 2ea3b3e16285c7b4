import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board screen state. render draws by phase, and the on... handlers take key codes, where 5 and 14
 * both act as confirm, and move between phases through changeGameState.
 */
public final class BoardScreen {

    // --- Fields ---
    public Game game;
    public Board board;
    public Random random;
    public Hud hud;
    /**
     * cardIndex has two uses: the position in a text sequence in the advance... handlers, and a
     * 0/1 choice while bid entry is closed during an auction.
     */
    public short phase, cardIndex, boardRow, boardCol;
    public boolean paused;
    /**
     * While phase is 3, diceValue picks the view: 101 pieces, 102 the slot list (set by
     * startAuction), 103 piece details (set when an auction is awarded).
     */
    public short currentValue, diceValue;
    public static short currentPlayer2;
    /**
     * bidderIndex runs 0..3 over levels during an auction; bidIndex is the highest bidder so far,
     * or -1 while nobody has bid.
     */
    public short bidderIndex, bidIndex;
    public int currentBid, bidAmount, bonusTotal;
    public static int humanPlayer;
    public int[] values;
    public boolean[] activeFlags;
    public short[] fees, levels;
    public int[] bidsMade;

    // Auction
    public boolean bidOpen;
    /**
     * cursor packs a cell as cursor / 5 and cursor % 5, so 13 gives [2][3]. -1 is tested in
     * onMenuInput.
     */
    public int cursor;
    public int[][] cityLayoutB;
    public short[][] cellValues, buildingLevel, buildingStage, propertyValue, ownerGrid;
    public short bonusCounter;
    public long actionTimer, elapsedTime;
    public short baseIncome, chosen, returnState;
    public short countA, countB, countD;

    public short[][] claimedGrid;
    public int carCount;

    // UI toggles
    public boolean dialogOpen;
    public int cardNumber;
    public boolean cheatEnabled;
    public boolean autoPlay;
    public boolean finished = false, finished2 = false;

    // Confetti / particle effect
    public Sprite confetti = new Sprite("cashconfetti", 4, 3);
    public int lastPropertyIndex = -1;

    // Text resource IDs
    public static final int[] TEXT_IDS_C = {104, 106, 108};

    public int[] cacheY;

    // Text IDs shown one after another
    public static final int[] TREASURE_IMAGE_IDS = {148, 200, 201, 202, 203, 204, 205};
    public static final int[] CHANCE_IMAGE_IDS = {149, 206, 207, 208};
    public static final int[] PROPERTY_IMAGE_IDS = {118, 197, 198, 199};
    public static final int[] PHASE_IMAGE_IDS = {191, 192, 193, 194, 195, 196};

    public static boolean hasPartnerMode;

    // UI sprites
    public Sprite bgTiles, bgOverlay, cursorSprite, iconSprite, cardSprite, buildings, bannerSprite, bonusSprite, badge, hotelImage, buildingsMap, captionIcon, buttonSprite, cardImage;
    public Image backgroundImage, backgroundImage2;

    // --- Game loop rendering ---
    public final void render(Graphics g) {
        // The money editor replaces the whole frame while cheatEnabled is set.
        if (cheatEnabled) {
            drawMoneyEditor(g);
        } else {
            switch (phase) {
                case 1:
                    drawPlayfield(g);
                    return;
                case 3:
                    // diceValue values other than 101, 102 and 103 fall through and draw nothing
                    // in phase 3.
                    switch (diceValue) {
                        case 101:
                            drawPieces(g, true);
                            return;
                        case 103:
                            drawPieceDetails(g);
                            return;
                        case 102:
                            drawSlotList(g);
                            return;
                    }
                    break;
                case 2:
                    drawPieces(g, false);
                    drawTopBanner(g, 0, false);
                    return;
                case 4:
                    drawPlayfield(g);
                    return;
                case 44:
                case 6:
                    drawBoard(g, true);
                    drawStatusBar(g);
                    return;
                case 42:
                    drawBoard(g, false);
                    drawTopBanner(g, 1, false);
                    return;
                case 7:
                    drawBoard(g, false);
                    return;
                case 8:
                    drawPlayfield(g);
                    drawTopBanner(g, 2, false);
                    return;
                case 10:
                    drawBoard(g, false);
                    drawHeader(g);
                    if (autoPlay) {
                        drawInfoPanel(g);
                        return;
                    }
                    return;
                case 16:
                    drawPlayfield(g);
                    drawTopBanner(g, 1, false);
                    return;
                case 17:
                    drawBoard(g, true);
                    drawMenuButtons(g);
                    return;
                case 18:
                    drawHeader2(g);
                    return;
                case 19:
                    drawTitle(g);
                    return;
                case 20:
                    // autoPlay only adds the info panel on non-property squares; property squares
                    // draw the same panel either way.
                    if (autoPlay) {
                        if (isPropertySquare(boardRow, boardCol)) {
                            paintPanel(g, false);
                            return;
                        } else {
                            drawBoard(g, false);
                            drawInfoPanel(g);
                            return;
                        }
                    }
                    if (isPropertySquare(boardRow, boardCol)) {
                        paintPanel(g, false);
                        return;
                    } else {
                        drawBoard(g, false);
                        return;
                    }
                case 21:
                    drawPieces(g, false);
                    if (hasPartnerMode) {
                        drawTopBanner(g, 0, false);
                        return;
                    }
                    return;
                case 22:
                    drawPlayfield(g);
                    if (hasPartnerMode) {
                        drawTopBanner(g, 1, false);
                        return;
                    }
                    return;
                case 23:
                    drawPlayfield(g);
                    if (hasPartnerMode) {
                        drawTopBanner(g, 2, false);
                        return;
                    }
                    return;
                case 5:
                case 24:
                case 41:
                    drawPlayfield(g);
                    drawTopBanner(g, 1, false);
                    return;
                case 25:
                    paintBuildTimer(g);
                    return;
                case 26:
                case 27:
                    drawPhaseRows(g);
                    return;
                case 11:
                    drawPieceGrid(g);
                    return;
                case 12:
                    drawRankedRows(g);
                    return;
                case 32:
                    drawPlayfield(g);
                    int idx = 0;
                    // The banner index is cardIndex - 1 only for cardIndex 2..4, and 0 for
                    // anything else; cardIndex 3 draws banner 2.
                    if (cardIndex > 1 && cardIndex < 5) {
                        idx = cardIndex - 1;
                    }
                    if (hasPartnerMode) {
                        drawTopBanner(g, idx, false);
                        return;
                    }
                    return;
                case 9:
                    drawPlayfield(g);
                    return;
                case 30:
                    drawPlayfield(g);
                    drawTopBanner(g, 3, false);
                    return;
                case 43:
                    drawRankedRows(g);
                    drawTopBanner(g, 3, false);
                    return;
                case 31:
                    drawPlayfield(g);
                    drawTopBanner(g, 0, false);
                    return;
                case 33:
                    drawPlayfield(g);
                    if (hasPartnerMode) {
                        drawTopBanner(g, 3, false);
                        return;
                    }
                    return;
                case 34:
                    drawScoreBars(g);
                    return;
                case 36:
                    drawDiffBars(g);
                    return;
                case 37:
                    drawMoneyBars(g);
                    return;
                case 13:
                    game.drawScreen(g, 14, 0);
                    return;
                case 14:
                    drawCardInfo(g);
                    return;
                case 15:
                    drawDeckList(g);
                    return;
                case 39:
                    drawPlayfield(g);
                    // The banner follows returnState through rentMultiplier: 1 after state 4, 2
                    // after state 9, otherwise 0.
                    drawTopBanner(g, rentMultiplier(), true);
                    return;
                case 40:
                    drawPlayfield(g);
                    drawTopBanner(g, rentMultiplier(), false);
                    return;
            }
        }
    }

    // --- Input handlers ---
    public final void onSquareEntered(int key) {
        switch (key) {
            case 5:
            case 14:
                cursor = findFreeCell();
                changeGameState((short) 5);
                break;
        }
    }

    public final void onPassTurn(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 4);
                break;
        }
    }

    public final void advanceBuildStep(int key) {
        switch (key) {
            case 5:
            case 14:
                cardIndex++;
                // cardIndex is incremented before use, so this shows entries from index 1 on.
                // Without hasPartnerMode the sequence ends after one key.
                if (hasPartnerMode && cardIndex < TREASURE_IMAGE_IDS.length) {
                    showTextDialog(TREASURE_IMAGE_IDS[cardIndex]);
                } else {
                    // The hand-off starts at bidderIndex 0. Phase 39 is entered with returnState
                    // 4, which rentMultiplier turns into banner 1.
                    bidderIndex = 0;
                    if (fees[levels[bidderIndex]] != 0) {
                        changeGameState((short) 4);
                    } else {
                        returnState = 4;
                        changeGameState((short) 39);
                    }
                }
                break;
        }
    }

    public final void advanceBuyStep(int key) {
        switch (key) {
            case 5:
            case 14:
                cardIndex++;
                if (hasPartnerMode && cardIndex < CHANCE_IMAGE_IDS.length) {
                    showTextDialog(CHANCE_IMAGE_IDS[cardIndex]);
                } else {
                    // Same hand-off as the treasure sequence, with 9 as the follow-up state and
                    // banner 2 in phase 39.
                    bidderIndex = 0;
                    if (fees[levels[bidderIndex]] != 0) {
                        changeGameState((short) 9);
                    } else {
                        returnState = 9;
                        changeGameState((short) 39);
                    }
                }
                break;
        }
    }

    public final void advanceRentStep(int key) {
        switch (key) {
            case 5:
            case 14:
                // The log reads PROPERTY_IMAGE_IDS before the increment, so cardIndex must be
                // below 4 on entry or the lookup throws ArrayIndexOutOfBoundsException.
                log("SelectIndex = " + cardIndex + " and value = " + PROPERTY_IMAGE_IDS[cardIndex]);
                cardIndex++;
                if (hasPartnerMode && cardIndex < PROPERTY_IMAGE_IDS.length) {
                    showTextDialog(PROPERTY_IMAGE_IDS[cardIndex]);
                } else {
                    changeGameState((short) 26);
                }
                break;
        }
    }

    public final void onCollect(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 3);
                break;
        }
    }

    public final void onSkip(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 4);
                break;
        }
    }

    public final void onPay(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 26);
                break;
        }
    }

    public final void advanceWalkStep(int key) {
        switch (key) {
            case 5:
            case 14:
                cardIndex++;
                if (hasPartnerMode && cardIndex < PHASE_IMAGE_IDS.length) {
                    showTextDialog(PHASE_IMAGE_IDS[cardIndex]);
                } else {
                    changeGameState((short) 31);
                }
                break;
        }
    }

    public final void onRollDice(int key) {
        switch (key) {
            case 5:
            case 14:
                // Both currentPlayer2 and humanPlayer are static.
                if (hasPartnerMode && currentPlayer2 == humanPlayer) {
                    changeGameState((short) 22);
                } else {
                    changeGameState((short) 5);
                }
                break;
        }
    }

    public final void onEndTurn(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 1);
                break;
        }
    }

    public final void onBankrupt(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 11);
                break;
        }
    }

    public final void onDecline(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 4);
                break;
        }
    }

    /**
     * Maps returnState to the banner index drawn in phases 39 and 40.
     */
    public final int rentMultiplier() {
        switch (returnState) {
            case 4:
                return 1;
            case 9:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Counts cells of a colour that belong to region. colorGrid is read as [y][x] and ownerGrid as
     * [x][y], so ownerGrid needs 6 rows of at least 5 entries here.
     */
    public final int countOwned(int color, int region) {
        int count = 0;
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 6; x++) {
                if (colorGrid[y][x] == color && ownerGrid[x][y] == region) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Auction key handling for the bidder at bidderIndex. Keys 1-4 act only when the fee of that
     * bidder's player is 0; other bidders are moved on through key 5.
     */
    public final void onBidInput(int key) {
        switch (key) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (fees[levels[bidderIndex]] != 0) {
                    break;
                }
                if (bidOpen) {
                    // Typed text overrides the stepped amount. When non-empty it must hold only
                    // digits, or Integer.parseInt throws NumberFormatException.
                    if (hud.text.length() > 0) {
                        bidAmount = Integer.parseInt(hud.text);
                    }
                    switch (key) {
                        case 1:
                            // Keys 1 and 2 step by a tenth of the bidder's money, so 1500 gives
                            // steps of 150. The amount is capped at that money and floored at
                            // currentBid + 1.
                            bidAmount += values[levels[bidderIndex]] / 10;
                            if (bidAmount > values[levels[bidderIndex]] - 0) {
                                bidAmount = values[levels[bidderIndex]] - 0;
                            }
                            showValue(bidAmount);
                            break;
                        case 2:
                            bidAmount -= values[levels[bidderIndex]] / 10;
                            if (bidAmount < currentBid + 1) {
                                bidAmount = currentBid + 1;
                            }
                            showValue(bidAmount);
                            break;
                        case 3:
                            // At the floor, key 3 closes bid entry instead of going lower.
                            if (bidAmount > currentBid + 1) {
                                bidAmount--;
                                showValue(bidAmount);
                            } else {
                                bidOpen = false;
                            }
                            break;
                        case 4:
                            if (bidAmount < values[levels[bidderIndex]] - 0) {
                                bidAmount++;
                                if (bidAmount <= currentBid) {
                                    bidAmount = currentBid + 1;
                                }
                                showValue(bidAmount);
                            } else {
                                // At the cap, key 4 cannot rise further and only sends command 7.
                                sendCommand((short) 7);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (values[levels[bidderIndex]] > currentBid && isPlayerActive(levels[bidderIndex])) {
                    if (cardIndex > 0) {
                        sendCommand((short) 7);
                        cardIndex--;
                    } else {
                        sendCommand((short) 7);
                        cardIndex = 1;
                    }
                }
                break;
            case 5:
                actionTimer = 1000L;
                if (fees[levels[bidderIndex]] == 0) {
                    if (!bidOpen) {
                        bidOpen = true;
                        // Opening entry with cardIndex 0 is undone at once when the bidder has
                        // less money than currentBid.
                        if (cardIndex == 0 && values[levels[bidderIndex]] - 0 < currentBid) {
                            bidOpen = false;
                            sendCommand((short) 7);
                        }
                        // cardIndex 1 moves to the next bidder without recording a bid.
                        if (cardIndex == 1) {
                            bidOpen = false;
                            if (bidderIndex < 3) {
                                sendCommand((short) 4);
                            }
                            log(" 6 Incrementing m_Localturnindex " + bidderIndex);
                            bidderIndex++;
                            bidAmount = currentBid + 1;
                        }
                    } else if (hud.text.length() > 0) {
                        int bid = Integer.parseInt(hud.text);
                        // A typed bid is accepted only if it exceeds currentBid and does not
                        // exceed the bidder's money. With currentBid 200 and money 500, bids from
                        // 201 to 500 pass.
                        if (bid <= currentBid || bid > values[levels[bidderIndex]] - 0) {
                            sendCommand((short) 7);
                        } else {
                            bidOpen = false;
                            bidAmount = bid;
                            // An accepted bid becomes the new high bid, and currentBid + 1 becomes
                            // the floor for the next bidder.
                            bidIndex = bidderIndex;
                            currentBid = bidAmount;
                            bidsMade[bidderIndex] = currentBid;
                            if (bidderIndex < 3) {
                                sendCommand((short) 5);
                            }
                            log(" 1 Incrementing m_Localturnindex " + bidderIndex);
                            bidderIndex++;
                            bidAmount = currentBid + 1;
                            showValue(bidAmount);
                        }
                    } else {
                        bidOpen = false;
                    }
                } else if (bidderIndex < 3) {
                    log(" 8 Incrementing m_Localturnindex " + bidderIndex);
                    bidderIndex++;
                    if (isPlayerActive(levels[bidderIndex])) {
                        if (values[levels[bidderIndex]] > currentBid) {
                            makeAuctionBid();
                            showValue(bidAmount);
                        }
                        // bidsMade of the new bidder picks command 4 when it is below 1 and
                        // command 5 otherwise.
                        if (bidsMade[bidderIndex] < 1) {
                            sendCommand((short) 4);
                        } else {
                            sendCommand((short) 5);
                        }
                    }
                } else {
                    log(" 9 Incrementing m_Localturnindex " + bidderIndex);
                    bidderIndex++;
                }
                showTurnDialog();
                // Only one inactive bidder is skipped per key, and dispatchNextState continues
                // from there. The round end below runs only once bidderIndex passes 3.
                if (bidderIndex <= 3 && !isPlayerActive(levels[bidderIndex])) {
                    log(" 10 Incrementing m_Localturnindex " + bidderIndex);
                    bidderIndex++;
                    if (bidderIndex <= 3) {
                        dispatchNextState();
                        return;
                    }
                }
                if (bidderIndex > 3) {
                    if (bidIndex >= 0 && bidIndex < 4) {
                        log("won by " + levels[bidIndex] + ":" + (cursor / 5) + ", " + (cursor % 5));
                    }
                    // With no bid at all, the first active player gets the cell for free and
                    // currentBid is 0. The loop stops at 4, so at least one active player is
                    // needed for levels[bidIndex].
                    if (bidIndex == -1) {
                        log("wierd negative one problem, give to first bidder for free!");
                        bidIndex = 0;
                        currentBid = 0;
                        while (bidIndex < 4 && !isPlayerActive(levels[bidIndex])) {
                            bidIndex++;
                        }
                        ownerGrid[cursor / 5][cursor % 5] = levels[bidIndex];
                        baseIncome += 50;
                        diceValue = 103;
                        showTurnDialog();
                        game.onPropertyAwarded();
                    } else {
                        // The winner pays currentBid out of values, and the same amount is added
                        // to cityLayoutB for the winner against currentPlayer2. Both branches add
                        // 50 to baseIncome and set diceValue 103 for the details view.
                        ownerGrid[cursor / 5][cursor % 5] = levels[bidIndex];
                        values[levels[bidIndex]] -= currentBid;
                        cityLayoutB[levels[bidIndex]][currentPlayer2] += currentBid;
                        baseIncome += 50;
                        diceValue = 103;
                        showTurnDialog();
                        game.onPropertyAwarded();
                    }
                    // Command 6 follows when the winner's fee is 0 and command 3 otherwise. Play
                    // continues with the winner as bidderIndex.
                    if (fees[levels[bidIndex]] == 0) {
                        sendCommand((short) 6);
                    } else {
                        sendCommand((short) 3);
                    }
                    bidderIndex = bidIndex;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // Keys 9-18 go to the hud while entry is open. Otherwise 14, 13 and 15 stand in
                // for 5, 3 and 4.
                if (fees[levels[bidderIndex]] == 0) {
                    if (bidOpen) {
                        hud.handleKey(key);
                        break;
                    } else if (key == 14) {
                        onBidInput(5);
                        // Returns so that showTurnDialog does not run again after the nested call
                        // has already run it.
                        return;
                    } else if (key == 13) {
                        onBidInput(3);
                        return;
                    } else if (key == 15) {
                        onBidInput(4);
                        return;
                    }
                }
                break;
            case 20:
                // advanceIfReady runs only once some text has been entered.
                if (hud.text.length() > 0) {
                    advanceIfReady();
                }
                break;
            default:
                break;
        }
        // Runs for every key that did not return early, including keys with no case.
        showTurnDialog();
    }

    public final void startAuction(int key) {
        switch (key) {
            case 5:
            case 14:
                diceValue = 102;
                actionTimer = 1000L;
                bidderIndex = 0;
                // This loop has no bound, so at least one player in levels must be active.
                while (!isPlayerActive(levels[bidderIndex])) {
                    bidderIndex++;
                }
                bidOpen = false;
                currentBid = 0;
                // The opening amount is a tenth of the first active bidder's money. bidIndex -1
                // tells the round end that nobody has bid.
                bidAmount = values[levels[bidderIndex]] / 10;
                bidIndex = -1;
                makeAuctionBid();
                showValue(bidAmount);
                showTurnDialog();
                break;
        }
    }

    public final void checkMonopoly(int key) {
        switch (key) {
            case 5:
            case 14:
                // The cell comes from cursor as cursor / 5 and cursor % 5, the same split used
                // when the auction awarded it. colorGrid is read as [row][col].
                int col = cursor / 5;
                int row = cursor % 5;
                log("Check for monopoly at " + col + ", " + row);
                if (allCellsMatch(colorGrid[row][col], levels[bidIndex])) {
                    log("We have a monopoly, set state monopoly");
                    // bonusTotal keeps the colour and chosen keeps the owner for the following
                    // state.
                    bonusTotal = colorGrid[row][col];
                    chosen = levels[bidIndex];
                    // Phase 14 follows when the owner's fee is not 0 or the cell is a property
                    // square, and phase 41 otherwise.
                    if (fees[levels[bidIndex]] != 0 || isPropertySquare(col, row)) {
                        changeGameState((short) 14);
                        return;
                    } else {
                        changeGameState((short) 41);
                        return;
                    }
                }
                log("We have dont have a monopoly, set state enter build");
                cursor = findFreeCell();
                changeGameState((short) 5);
                return;
        }
    }

    public final void onBuyProperty(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 5);
                break;
        }
    }

    /**
     * Moves the cursor over the 5x5 board (rows and columns 0..4) and a row 5 of four slots. Row 5
     * is reached only from edge cells: lower column from (2,0) goes to (5,0), higher column from
     * (2,4) to (5,1), lower row from (0,2) to (5,3), and higher row from (4,2) to (5,2). Each slot
     * leads back to its cell, and other moves inside row 5 do nothing.
     */
    public final void moveCursor(int key) {
        switch (key) {
            case 1:
            case 11:
                if (boardRow == 5 && boardCol == 1) {
                    boardCol = 4;
                    boardRow = 2;
                    return;
                } else if (boardCol > 0 && boardRow < 5) {
                    boardCol--;
                    return;
                } else {
                    if (boardCol == 0 && boardRow == 2) {
                        boardRow = 5;
                        boardCol = 0;
                        return;
                    }
                    return;
                }
            case 2:
            case 17:
                if (boardRow == 5 && boardCol == 0) {
                    boardCol = 0;
                    boardRow = 2;
                    return;
                } else if (boardCol < 4 && boardRow < 5) {
                    boardCol++;
                    return;
                } else {
                    if (boardCol == 4 && boardRow == 2) {
                        boardRow = 5;
                        boardCol = 1;
                        return;
                    }
                    return;
                }
            case 3:
            case 13:
                if (boardRow == 5 && boardCol == 2) {
                    boardCol = 2;
                    boardRow = 4;
                    return;
                } else if (boardRow > 0 && boardRow < 5) {
                    boardRow--;
                    return;
                } else {
                    if (boardRow == 0 && boardCol == 2) {
                        boardRow = 5;
                        boardCol = 3;
                        return;
                    }
                    return;
                }
            case 4:
            case 15:
                if (boardRow == 5 && boardCol == 3) {
                    boardCol = 2;
                    boardRow = 0;
                    return;
                } else if (boardRow < 4) {
                    boardRow++;
                    return;
                } else {
                    if (boardRow == 4 && boardCol == 2) {
                        boardRow = 5;
                        boardCol = 2;
                        return;
                    }
                    return;
                }
            case 5:
            case 14:
                // Row 5 goes to phase 20 before any grid is read.
                if (boardRow >= 5) {
                    changeGameState((short) 20);
                    return;
                } else if (isUtility(boardRow, boardCol)) {
                    changeGameState((short) 20);
                    return;
                } else if (cellValues[boardRow][boardCol] != -1) {
                    // The current bidder's own cell opens phase 10, with its value copied into
                    // currentValue and bonusCounter.
                    if (fees[levels[bidderIndex]] == 0 && levels[bidderIndex] == ownerGrid[boardRow][boardCol]) {
                        currentValue = propertyValue[boardRow][boardCol];
                        bonusCounter = currentValue;
                        changeGameState((short) 10);
                        return;
                    }
                    // Any other built cell recomputes production. claimedGrid (6 by 5, indexed
                    // [x][y]) is cleared before computeProduction runs for 0..6, so claims from an
                    // earlier pass are not counted.
                    game.resetProduction();
                    for (int x = 0; x < 6; x++) {
                        for (int y = 0; y < 5; y++) {
                            claimedGrid[x][y] = 0;
                        }
                    }
                    for (int i = 0; i < 7; i++) {
                        computeProduction(i);
                    }
                    changeGameState((short) 20);
                    return;
                } else {
                    return;
                }
            case 6:
            case 7:
            default:
                return;
            case 8:
                // carCount cycles 0, 1, 2, 3, 0.
                if (carCount < 3) {
                    carCount++;
                    return;
                } else {
                    carCount = 0;
                    return;
                }
        }
    }

    /**
     * Same cursor movement as moveCursor. Here confirm acts only on board cells owned by the
     * current bidder whose fee is 0.
     */
    public final void moveCursorChecked(int key) {
        switch (key) {
            case 1:
            case 11:
                if (boardRow == 5 && boardCol == 1) {
                    boardCol = 4;
                    boardRow = 2;
                    return;
                } else if (boardCol > 0 && boardRow < 5) {
                    boardCol--;
                    return;
                } else {
                    if (boardCol == 0 && boardRow == 2) {
                        boardRow = 5;
                        boardCol = 0;
                        return;
                    }
                    return;
                }
            case 2:
            case 17:
                if (boardRow == 5 && boardCol == 0) {
                    boardCol = 0;
                    boardRow = 2;
                    return;
                } else if (boardCol < 4 && boardRow < 5) {
                    boardCol++;
                    return;
                } else {
                    if (boardCol == 4 && boardRow == 2) {
                        boardRow = 5;
                        boardCol = 1;
                        return;
                    }
                    return;
                }
            case 3:
            case 13:
                if (boardRow == 5 && boardCol == 2) {
                    boardCol = 2;
                    boardRow = 4;
                    return;
                } else if (boardRow > 0 && boardRow < 5) {
                    boardRow--;
                    return;
                } else {
                    if (boardRow == 0 && boardCol == 2) {
                        boardRow = 5;
                        boardCol = 3;
                        return;
                    }
                    return;
                }
            case 4:
            case 15:
                if (boardRow == 5 && boardCol == 3) {
                    boardCol = 2;
                    boardRow = 0;
                    return;
                } else if (boardRow < 4) {
                    boardRow++;
                    return;
                } else {
                    if (boardRow == 4 && boardCol == 2) {
                        boardRow = 5;
                        boardCol = 2;
                        return;
                    }
                    return;
                }
            case 5:
            case 14:
                // boardRow < 5 is tested first so that row 5 slots never index ownerGrid.
                if (boardRow < 5 && fees[levels[bidderIndex]] == 0 && levels[bidderIndex] == ownerGrid[boardRow][boardCol]) {
                    // A built non-property cell opens phase 17. An empty one opens phase 6 when
                    // the owner can pay buildCost(0, 0), and phase 16 otherwise. Property squares
                    // do nothing.
                    if (cellValues[boardRow][boardCol] != -1) {
                        if (!isPropertySquare(boardRow, boardCol)) {
                            changeGameState((short) 17);
                            return;
                        }
                        return;
                    } else if (!isPropertySquare(boardRow, boardCol)) {
                        if (values[levels[bidderIndex]] >= buildCost(0, 0)) {
                            changeGameState((short) 6);
                            return;
                        }
                        changeGameState((short) 16);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 6:
            case 7:
            default:
                return;
            case 8:
                if (carCount < 3) {
                    carCount++;
                    return;
                } else {
                    carCount = 0;
                    return;
                }
        }
    }

    public final void onJailCheck(int key) {
        switch (key) {
            case 5:
            case 14:
                bidderIndex = 0;
                // Same hand-off as at the end of the text sequences: bidderIndex 0, then phase 4,
                // or phase 39 with returnState 4.
                if (fees[levels[bidderIndex]] != 0) {
                    changeGameState((short) 4);
                    return;
                } else {
                    returnState = 4;
                    changeGameState((short) 39);
                    return;
                }
        }
    }

    public final void onMenuInput(int key) {
        // Scrolling consumes the key before anything else.
        if (board.scroll(key)) {
            return;
        }
        if (dialogOpen) {
            // Keys 3/13 and 4/15 move cardNumber through eventTable, wrapping around at both ends.
            if ((key == 3 || key == 13) && --cardNumber < 0) {
                cardNumber = eventTable.length - 1;
            }
            if ((key == 4 || key == 15) && ++cardNumber >= eventTable.length) {
                cardNumber = 0;
            }
            // Every key but 9 decrements currentPlayer2 and calls rollAndMove with the dialog
            // still open. Key 9 only closes it and then matches no case below.
            if (key != 9) {
                currentPlayer2--;
                rollAndMove();
                return;
            }
            dialogOpen = false;
        }
        switch (key) {
            case 5:
            case 14:
                // cursor -1 goes straight to phase 5.
                if (cursor == -1) {
                    changeGameState((short) 5);
                    return;
                } else if (hasPartnerMode && currentPlayer2 == humanPlayer + 1) {
                    changeGameState((short) 21);
                    return;
                } else {
                    changeGameState((short) 2);
                    return;
                }
        }
    }

    /**
     * Only key 5 sells; 14 is not handled here. Nothing happens when the owner's fee is not 0.
     */
    public final void sellProperty(int key) {
        switch (key) {
            case 5:
                if (fees[ownerGrid[boardRow][boardCol]] != 0) {
                    return;
                }
                // -1 marks the cell empty in all four grids; moveCursor checks this mark on
                // cellValues.
                cellValues[boardRow][boardCol] = -1;
                buildingStage[boardRow][boardCol] = -1;
                buildingLevel[boardRow][boardCol] = -1;
                propertyValue[boardRow][boardCol] = -1;
                // countA and countB record the sold cell, and elapsedTime is set to 2000 before
                // game.onPropertySold runs.
                countA = boardRow;
                countB = boardCol;
                elapsedTime = 2000L;
                game.onPropertySold();
                changeGameState((short) 4);
                return;
        }
    }

}
