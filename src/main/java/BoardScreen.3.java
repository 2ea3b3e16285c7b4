import javax.microedition.lcdui.Image;

/**
 * Board screen state and key routing. `status` selects the handler, and every `changeGameState`
 * argument is another `status` value handled in `handleKey`, `advanceIfReady` or `updateTimers`.
 */
public final class BoardScreen {
    public boolean cheatEnabled;
    public boolean dialogOpen;
    public int cardNumber;
    public boolean ready;
    public Game game;
    public Menu menu;
    public Hud hud;
    public boolean initialized = false;
    public boolean paused = false;
    public Animation cashConfetti = new Animation("cashconfetti", 4, 3);
    public int selectedIndex = -1;
    public Animation overlaySprite;
    public Animation cursorSprite;
    public Animation panelSprite;
    public Animation iconSprite;
    public Animation badgeSprite;
    public Animation frameSprite;
    public Animation arrowSprite;
    public Animation markerSprite;
    public Animation buttonSprite;
    public Animation titleSprite;
    public Image backgroundImage;
    public Animation bannerSprite;
    public Animation tileSprite;
    public Animation pieceSprite;
    public Animation effectSprite;
    public short mode;
    public short nextState;
    public short returnState;
    public short status;
    public short cursorY;
    public short cellX;
    public short cellY;
    public short frameIndex;
    public short currentPlayer;
    public short count;
    public short currentValue;
    public static short currentPlayer2;
    public short includeCount;
    public short playerIndex;
    public short randomFaceA;
    public short randomFaceB;
    public short panelX;
    public short panelY;
    public short countD;
    public short animStep;
    public int currentBid;
    public int activePlayer;
    public int captionIndex;
    public int awardIndex;
    public static boolean hasPartnerMode;
    public static int humanPlayer;
    public boolean drawingCommunity;
    public boolean bidOpen;
    public boolean autoPlay;
    public boolean hasBuilt;
    public boolean cardPending;
    public int[] values;
    public boolean[] bankrupt;
    public short[] fees;
    public short[] levels;
    public short[] sortedSlots;
    public int cursor;
    public int[][] cityLayoutA;
    public int[][] cityLayoutB;
    public short[][] cellPlayer;
    public short[][] cellCount;
    public short[][] cellFrame;
    public short[][] propertyValue;
    public long maxCash;
    public long bonusTime;
    public long actionTimer;
    public long elapsedTime;
    public long introTimer;
    public int confettiCount;
    public int[] cashValue;
    public int[] barValue;
    public int[] animStart;
    public int[] slotValues;
    public int[] birdProgress;
    public int[] rowOffsets;
    public int[] columnOffsets;
    public int[] tileIds;
    public int[] tileFlags;
    public int[] colorTable;
    public int[] layoutTable;
    public int[] scoreTable;
    public int[] rankTable;
    public int[] bonusTable;
    public int[] frameTable;
    public static final int[] DEMO_MODE_TABLE = {37, 38};
    public static final int[] PLAYER_COLORS = {33084, 16728576, 19114, 8983244};
    public static final int[] PLAYER_LIGHT_COLORS = {42308, 16742149, 28624, 11142603};
    public static final int[] CELL_FLAGS = {1, 0, 0, 1, 0, 0, 1, 0, 1, 0};
    public static final int[] COLOR_PALETTE = {14680101, 16446212, 45147, 11360305, 15899138, 15658734, 682162, 9228282,
            13578372, 15724527};
    public static final int[] IDS_DIALOG_BODY = {109, 110, 111, 112, 113, 114};
    public static final int[] DIALOG_BODY_IDS = {103, 105, 107};
    public static final int[] IMAGE_TABLE_IDS = {191, 192, 193, 194, 195, 196};
    public static final int[] SPEND_LUCK_IDS = {148, 200, 201, 202, 203, 204, 205};
    public static final int[] STOW_PAYDAY_IDS = {149, 206, 207, 208};
    public static final int[] PARTNER_DIALOG_IDS = {209, 210};
    /**
     * `rollAndMove` maps `cardNumber` 0..15 onto this table and 16..31 onto `chanceCards`.
     * `drawCard` scans 16 + 16 = 32 rows of `eventTable`, so that table needs at least 32 rows.
     */
    public static final int[] communityCards = {211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224,
            225, 226};
    public static final int[] chanceCards = {227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241,
            242};
    public short rent;
    // key sequence that unlocks the editor
    public final int[] cheatSequence = {15, 15, 15, 12, 18, 7};
    // key sequence that forces the cards to be drawn in order
    public final int[] cardCheatSequence = {11, 11, 16, 12, 16, 7};
    /**
     * Positions reached in `cheatSequence` and `cardCheatSequence`. Both advance on the same keys
     * and are reset together on a key that matches neither.
     */
    public short cheatProgress;
    public short presetProgress;

    public final void onMenuKey(int i) {

        switch (i) {
        case 1:
        case 2:
        case 11:
        case 17:
            sendCommand((short) 7);
            // Toggles between rows 0 and 1. Any row above 0 falls back to 0.
            cursorY = cursorY > 0 ? (short) 0 : (short) 1;
            return;

        case 5:
        case 14:
            switch (cursorY) {
            case 0:
                // Row 0 goes to state 44 only if the player's bank covers `buildCost(0, 0)`.
                // Otherwise it goes to state 16.
                if (values[levels[playerIndex]] >= buildCost(0, 0)) {
                    game.mortgageProperty();
                    changeGameState((short) 44);
                    return;
                }
                changeGameState((short) 16);
                return;

            case 1:
                changeGameState((short) 42);
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

    public final void onBoardKey(int i) {

        // `j` is the lowest allowed `currentPlayer`. Value 0 is offered only when `allCellsMatch`
        // holds, so row 0 cycles over j..6 and wraps at both ends.
        int j = 1;
        if (allCellsMatch(colorGrid[cellY][cellX], levels[playerIndex])) {
            j = 0;
        }
        switch (i) {
        case 3:
        case 13:
            switch (cursorY) {
            case 0:
                currentPlayer--;
                if (currentPlayer < j) {
                    currentPlayer = 6;
                }
                loadPropertyImages();
                break;

            case 1:
                count--;
                if (count < 0) {
                    count = 2;
                }
                break;

            case 2:
                frameIndex--;
                if (frameIndex < 0) {
                    frameIndex = 2;
                }
                break;

            default:
                break;
            }
            return;

        case 4:
        case 15:
            switch (cursorY) {
            case 0:
                currentPlayer++;
                if (currentPlayer >= 7) {
                    currentPlayer = (short) j;
                }
                loadPropertyImages();
                break;

            case 1:
                count++;
                if (count > 2) {
                    count = 0;
                }
                break;

            case 2:
                frameIndex++;
                if (frameIndex > 2) {
                    frameIndex = 0;
                }
                break;

            default:
                break;
            }
            return;

        case 5:
        case 14:
            switch (cursorY) {
            case 0:
            case 1:
                cursorY++;
                return;

            case 2:
                // Leaving row 2 lands on row 3, the confirm row, and refreshes the dialog for it.
                cursorY++;
                showTurnDialog();
                return;

            case 3:
                // Nothing happens if the bank cannot cover the cost. The cursor stays on row 3.
                if (values[levels[playerIndex]] >= buildCost(count, frameIndex)) {
                    buyProperty(levels[playerIndex], cellX, cellY, currentPlayer, count, frameIndex);
                    changeGameState((short) 25);
                }
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

    public final void onConfirmKey(int i) {

        switch (i) {
        case 5:
        case 14:
            changeGameState((short) 7);
            break;

        default:
            break;
        }
    }

    public final void onBankKey(int i) {

        switch (i) {
        case 5:
        case 14:
            if (hasPartnerMode && currentPlayer2 == humanPlayer) {
                changeGameState((short) 24);
                return;
            }
            changeGameState((short) 4);
            break;

        default:
            break;
        }
    }

    public final void onStartKey(int i) {

        switch (i) {
        case 5:
        case 14:
            changeGameState((short) 14);
            break;

        default:
            break;
        }
    }

    public final void onJailKey(int i) {

        switch (i) {
        case 5:
        case 14:
            playerIndex = 0;
            // `playerIndex` is reset first so the fee check reads `levels[0]`. With no fee, state
            // 39 is shown first and then hands back to state 9 through `returnState`.
            if (fees[levels[playerIndex]] != 0) {
                changeGameState((short) 9);
                return;
            }
            returnState = 9;
            changeGameState((short) 39);
            break;

        default:
            break;
        }
    }

    public final void onToggleKey(int i) {

        switch (i) {
        case 5:
        case 14:
            changeGameState((short) 9);
            break;

        case 8:
            if (autoPlay) {
                autoPlay = false;
                return;
            }
            autoPlay = true;
            return;

        default:
            break;
        }
    }

    public final void onEditKey(int i) {

        switch (i) {
        case 1:
            // Coarse steps stay inside 0..99. For example 88 goes to 98, while 89 or 95 go
            // straight to 99.
            if (currentValue < 89) {
                currentValue += 10;
            } else {
                currentValue = 99;
            }
            drawScore();
            break;

        case 2:
            // 15 goes to 5 and 10 goes to 0. The value never goes negative.
            if (currentValue > 10) {
                currentValue -= 10;
            } else {
                currentValue = 0;
            }
            drawScore();
            break;

        case 3:
            if (currentValue > 0) {
                currentValue--;
                drawScore();
            }
            break;

        case 4:
            if (currentValue < 99) {
                currentValue++;
                drawScore();
            }
            break;

        case 5:
            // Commits only non-empty text that parses to a non-zero value. `Short.parseShort`
            // throws `NumberFormatException` on non-numeric text. The stored value is
            // `currentValue`, not the parsed text.
            if (hud.text.length() > 0 && Short.parseShort(hud.text) != 0) {
                propertyValue[cellX][cellY] = currentValue;
                changeGameState((short) 9);
            }
            break;

        case 8:
            autoPlay = !autoPlay;
            break;

        case 20:
            if (hud.text.length() > 0) {
                advanceIfReady();
            }
            break;

        default:
            if (hud.handleKey(i) && hud.text.length() > 0) {
                currentValue = Short.parseShort(hud.text);
            }
            break;
        }
        // Runs after every key, including keys that changed nothing.
        showTurnDialog();
    }

    public final void onPassKey(int i) {

        switch (i) {
        case 5:
        case 14:
            // Pre-increment: the first confirm shows `PARTNER_DIALOG_IDS[cursorY + 1]`. Once the
            // index passes the table end, the turn moves on to state 30.
            cursorY++;
            if (hasPartnerMode && cursorY < PARTNER_DIALOG_IDS.length) {
                showTextDialog(PARTNER_DIALOG_IDS[cursorY]);
                break;
            }
            changeGameState((short) 30);
            return;

        default:
            break;
        }
    }

    public final void onRewardKey(int i) {

        switch (i) {
        case 5:
        case 14:
            changeGameState((short) 12);
            break;

        default:
            break;
        }
    }

    public final void onFreeParkingKey(int i) {

        switch (i) {
        // States 12, 34, 36 and 37 form a ring. Right or confirm moves 12→34→36→37→12, and left
        // moves the other way round.
        case 3:
        case 13:
            changeGameState((short) 36);
            return;

        case 4:
        case 5:
        case 14:
        case 15:
            changeGameState((short) 12);
            break;

        default:
            break;
        }
    }

    public final void onTaxKey(int i) {

        switch (i) {
        case 3:
        case 13:
            changeGameState((short) 34);
            return;

        case 4:
        case 5:
        case 14:
        case 15:
            changeGameState((short) 37);
            break;

        default:
            break;
        }
    }

    public final void onGoKey(int i) {

        switch (i) {
        case 3:
        case 13:
            changeGameState((short) 12);
            return;

        case 4:
        case 5:
        case 14:
        case 15:
            changeGameState((short) 36);
            break;

        default:
            break;
        }
    }

    public final void onChanceKey(int i) {

        switch (i) {
        case 3:
        case 13:
            changeGameState((short) 37);
            return;

        case 4:
        case 5:
        case 14:
        case 15:
            changeGameState((short) 34);
            break;

        default:
            break;
        }
    }

    public final void onTurnKey(int i) {

        switch (i) {
        case 5:
        case 14:
            if (trySucceed()) {
                changeGameState((short) 43);
                return;
            }
            changeGameState((short) 12);
            break;

        default:
            break;
        }
    }

    /**
     * Orders `sortedSlots` by bank, highest first. Every pair is compared and swapped when `other`
     * holds the smaller value. Example: banks {1,3,2} give slots {1,2,0}.
     */
    public final void sortPlayersByBank() {

        for (short slot = 0; slot < 4; slot++) {
            sortedSlots[slot] = slot;
        }

        for (short slot = 0; slot < 4; slot++) {
            for (short other = 0; other < 4; other++) {
                if (values[sortedSlots[other]] < values[sortedSlots[slot]]) {
                    short tmp = sortedSlots[other];
                    sortedSlots[other] = sortedSlots[slot];
                    sortedSlots[slot] = tmp;
                }
            }
        }
        // In mode 2 a second full pass reorders the slots by `countMatchingColors`, again highest
        // first.
        if (mode == 2) {
            for (short slot = 0; slot < 4; slot++) {
                for (short other = 0; other < 4; other++) {
                    if (countMatchingColors(sortedSlots[other]) < countMatchingColors(sortedSlots[slot])) {
                        short tmp = sortedSlots[other];
                        sortedSlots[other] = sortedSlots[slot];
                        sortedSlots[slot] = tmp;
                    }
                }
            }
        }
    }

    public final void drawCard() {

        int i = 0;
        awardIndex = 0;
        activePlayer = 0;
        // Counts active players with zero fee and keeps the last one. If none qualify,
        // `activePlayer` stays 0.
        for (int npc = 0; npc < 4; npc++) {
            if (isPlayerActive(npc) && fees[npc] == 0) {
                i++;
                activePlayer = npc;
            }
        }

        // With more than one candidate, the `pick`-th qualifying player in index order is chosen.
        if (i > 1) {
            int pick = randomInt(i);
            int k = 0;
            for (int npc = 0; npc < 4; npc++) {
                if (isPlayerActive(npc) && fees[npc] == 0) {
                    if (k == pick) {
                        activePlayer = npc;
                    }
                    k++;
                }
            }
        }
        log((new StringBuffer()).append("This affects player = ").append(activePlayer).toString());

        if (drawingCommunity) {
            for (int npc = 0; npc < communityCards.length + chanceCards.length; npc++) {
                // Keeps the last row whose first column equals `countD`. With no match, row 0 is
                // used.
                if (eventTable[npc][0] == countD) {
                    awardIndex = npc;
                }
            }
            log((new StringBuffer()).append("Community chest, business as usual on item ").append(eventTable[awardIndex][1])
                    .append(" do ").append(eventTable[awardIndex][2]).toString());
            cardPending = true;
            return;
        }
        for (int npc = 0; npc < communityCards.length + chanceCards.length; npc++) {
            if (eventTable[npc][0] == countD) {
                awardIndex = npc;
            }
        }

        // A -1 in column 1 marks a percentage change, applied here and not left pending. Integer
        // division truncates toward zero, so a bank of 1500 with -10 gives -150.
        if (eventTable[awardIndex][1] == -1) {
            captionIndex = values[activePlayer] * eventTable[awardIndex][2] / 100;
            log((new StringBuffer()).append("  Reward Adjustment for Player ").append(activePlayer).append(" bank = ")
                    .append(captionIndex).toString());
            values[activePlayer] += captionIndex;
            // Gains are tallied in `cityLayoutA` and losses or zero in `cityLayoutB`, indexed by
            // the turn counter `currentPlayer2`.
            if (captionIndex > 0) {
                cityLayoutA[activePlayer][currentPlayer2] += captionIndex;
            } else {
                cityLayoutB[activePlayer][currentPlayer2] += captionIndex;
            }
            cardPending = false;
            return;
        }
        log((new StringBuffer()).append("Chance, business as usual on item ").append(eventTable[awardIndex][1])
                .append(" do ").append(eventTable[awardIndex][2]).toString());
        cardPending = true;
    }

    public final void rollAndMove() {

        // The sort runs before inactive players get the -1000000000 sentinel. The sentinel only
        // pushes them to the end on the next sort.
        sortPlayersByBank();
        for (int npc = 0; npc < 4; npc++) {
            if (!isPlayerActive(npc)) {
                bankrupt[npc] = true;
                values[npc] = -1000000000;
            }
        }

        if (!dialogOpen && isGameOver()) {
            if (allSlotsBlocked()) {
                sendCommand((short) 2);
                changeGameState((short) 19);
                return;
            }
            changeGameState((short) 15);
            return;
        }
        // After reaching 69 the counter wraps to 35, not to 0.
        currentPlayer2++;
        if (currentPlayer2 >= 70) {
            currentPlayer2 = 35;
        }
        // Without the in-order card mode, a card is drawn only when `randomInt(5)` returns 0.
        // Otherwise the turn proceeds normally.
        if (!dialogOpen && randomInt(5) != 0) {
            if (cursor != -1) {
                if (hasPartnerMode && currentPlayer2 == humanPlayer + 1) {
                    changeGameState((short) 21);
                    return;
                }
                if (paused) {
                    changeGameState((short) 3);
                    return;
                }
                changeGameState((short) 2);
                return;
            }
            changeGameState((short) 5);
            return;
        }
        if (dialogOpen) {
            // In-order mode reads `cardNumber` directly. This method never advances it, and a
            // value of 32 or more would index past `chanceCards`.
            if (cardNumber < communityCards.length) {
                drawingCommunity = true;
                countD = (short) communityCards[cardNumber];
            } else {
                drawingCommunity = false;
                countD = (short) chanceCards[cardNumber - communityCards.length];
            }
        } else if (randomInt(2) == 0) {
            drawingCommunity = true;
            countD = (short) communityCards[randomInt(communityCards.length)];
        } else {
            drawingCommunity = false;
            countD = (short) chanceCards[randomInt(chanceCards.length)];
        }
        // `drawCard` must run before the caption, because it sets `cardPending` and applies
        // percentage cards to the bank first.
        drawCard();
        showCaptionDialog(countD);
        sendCommand((short) 6);
        changeGameState((short) 18);
    }

    public final void dispatchNextState() {

        log((new StringBuffer()).append("HANDLENEXT() ").append(status).append("- Player = ").append(playerIndex)
                .append(" [0= ").append(levels[0]).append("]").append(" [1= ").append(levels[1]).append("]")
                .append(" [2= ").append(levels[2]).append("]").append(" [3= ").append(levels[3]).append("]")
                .toString());
        switch (status) {
        case 4:
            advanceToNextPlayer();
            return;

        case 9:
            advanceManagingPlayer();
            return;

        case 12:
        case 34:
        case 36:
        case 37:
            rollAndMove();
            return;

        default:
            log((new StringBuffer()).append("No Key Handler for state ").append(status).toString());
            // Unhandled states get a synthetic confirm key. This also passes through the
            // cheat-sequence tracking in `handleKey`.
            handleKey(5);
            return;
        }
    }

    public final void handleKey(int i) {

        // Key 21 is dropped before it can touch the sequence counters.
        if (i == 21) {
            return;
        }
        // Once enabled, the editor takes every key and normal state handling stops.
        if (cheatEnabled) {
            handleEditKey(i);
            return;
        }
        // A key matching the next `cheatSequence` step leaves `presetProgress` untouched. A
        // mismatching key resets both counters and is not retried as the first step of either
        // sequence.
        if (i == cheatSequence[cheatProgress]) {
            if (++cheatProgress >= cheatSequence.length) {
                cheatProgress = 0;
                cheatEnabled = true;
            }
        } else if (i == cardCheatSequence[presetProgress]) {
            if (++presetProgress >= cardCheatSequence.length) {
                presetProgress = 0;
                // Card mode starts from the first community card. `rollAndMove` then picks cards
                // by `cardNumber` instead of randomly.
                cardNumber = 0;
                dialogOpen = true;
            }
        } else {
            presetProgress = 0;
            cheatProgress = 0;
        }
        // The key still reaches the state handler after sequence tracking, so sequence keys also
        // act in the current state.
        switch (status) {
        case 1:
            onMenuInput(i);
            return;

        case 2:
            onPay(i);
            return;

        case 3:
            switch (includeCount) {
            case 101:
                startAuction(i);
                return;

            case 102:
                onBidInput(i);
                return;

            case 103:
                checkMonopoly(i);
                return;

            default:
                onBuyProperty(i);
                return;
            }

        case 4:
            moveCursorChecked(i);
            return;

        case 5:
            onJailCheck(i);
            return;

        case 6:
        case 44:
            onBoardKey(i);
            return;

        case 7:
            onBankKey(i);
            return;

        case 8:
            onJailKey(i);
            return;

        case 9:
            onManageKey(i);
            return;

        case 10:
            onEditKey(i);
            return;

        case 11:
            onRollDice(i);
            return;

        case 12:
            onChanceKey(i);
            return;

        case 13:
            return;

        case 14:
            onSquareEntered(i);
            return;

        case 15:
            game.onResultsKey(i, hasBuilt);
            return;

        case 16:
            onDecline(i);
            return;

        case 17:
            onMenuKey(i);
            return;

        case 18:
            onSkip(i);
            return;

        case 19:
            game.onEndGameKey(i);
            return;

        case 20:
            onToggleKey(i);
            return;

        case 21:
            advanceRentStep(i);
            return;

        case 22:
            advanceBuildStep(i);
            return;

        case 23:
            advanceBuyStep(i);
            return;

        case 24:
            onPassTurn(i);
            return;

        case 25:
            onConfirmKey(i);
            return;

        case 26:
            onPassGoKey(i);
            return;

        case 27:
            onFreePieceKey(i);
            return;

        case 30:
            onTurnKey(i);
            return;

        case 31:
            onEndTurn(i);
            return;

        case 32:
            advanceWalkStep(i);
            return;

        case 33:
            onPassKey(i);
            return;

        case 34:
            onGoKey(i);
            return;

        case 36:
            onTaxKey(i);
            return;

        case 37:
            onFreeParkingKey(i);
            return;

        case 39:
            log((new StringBuffer()).append("Returning to ").append(returnState).toString());
            status = returnState;
            returnState = 39;
            showTurnDialog();
            return;

        case 40:
            onReturnDialogKey(i);
            return;

        case 41:
            onStartKey(i);
            return;

        case 42:
            sellProperty(i);
            return;

        case 43:
            onRewardKey(i);
            break;

        default:
            break;
        }
    }

    /**
     * Handles the back action. The return value says whether the key was consumed. In editor mode
     * it returns true without refreshing the dialog.
     */
    public final boolean advanceIfReady() {

        if (cheatEnabled) {
            return true;
        }
        boolean flag = false;
        switch (status) {
        case 3:
            // During bidding the HUD gets the key first. Only if it declines does the bid close.
            if (includeCount == 102 && fees[levels[playerIndex]] == 0 && bidOpen && !(flag = hud.handleKey(6))) {
                bidOpen = false;
                flag = true;
            }
            break;

        case 6:
            if (cursorY > 0) {
                cursorY--;
            } else {
                changeGameState((short) 4);
            }
            flag = true;
            break;

        case 10:
            // If the HUD does not use the key, the edit is cancelled: the cell gets `rent` back.
            if (hud.handleKey(6)) {
                currentValue = hud.text.length() > 0 ? Short.parseShort(hud.text) : (short) 0;
                flag = true;
                break;
            }
            propertyValue[cellX][cellY] = rent;
            changeGameState((short) 9);
            flag = true;
            break;

        case 13:
            game.abortLoading();
            flag = true;
            break;

        case 17:
            changeGameState((short) 4);
            flag = true;
            break;

        case 40:
            log((new StringBuffer()).append("Returning to ").append(returnState).toString());
            status = returnState;
            // `returnState` is pointed back at this dialog state after the jump.
            returnState = 40;
            flag = true;
            break;

        case 42:
            changeGameState((short) 17);
            flag = true;
            break;

        case 44:
            if (cursorY > 0) {
                cursorY--;
            } else {
                // Backing out of row 0 restores the selection stored for the cell before returning
                // to state 17.
                currentPlayer = cellPlayer[cellX][cellY];
                frameIndex = cellFrame[cellX][cellY];
                count = cellCount[cellX][cellY];
                changeGameState((short) 17);
            }
            flag = true;
            break;

        default:
            break;
        }
        showTurnDialog();

        return flag;
    }

    /**
     * `bonusTime` loops on a 1500 ms period. For example 100 minus a 250 ms frame gives -150,
     * which becomes 1350. Only one period is added, so a frame longer than 1500 ms leaves it
     * negative until the next tick.
     */
    public final void tickAnimation(long frameTime) {
        if ((bonusTime -= frameTime) < 0L) {
            bonusTime += 1500L;
        }
    }

    public final void updateTimers(long timeSinceLastUpdate) {
        // The loops assume `birdProgress` has 8 entries, `barValue` 14, `animStart` 4 and
        // `cashValue` at least `confettiCount`.
        for (int fx = 0; fx < 8; fx++) {
            if (birdProgress[fx] >= 0) {
                birdProgress[fx] -= timeSinceLastUpdate;
            } else {
                resetBird(fx);
            }
        }

        for (int cloudIndex = 0; cloudIndex < 14; cloudIndex++) {
            if (barValue[cloudIndex] >= 0) {
                barValue[cloudIndex] -= timeSinceLastUpdate;
            } else {
                resetBar(cloudIndex);
            }
        }

        for (int starIndex = 0; starIndex < confettiCount; starIndex++) {
            // Confetti keeps moving 1750 ms past zero before being reset.
            if (cashValue[starIndex] >= -1750) {
                cashValue[starIndex] -= timeSinceLastUpdate;
            } else {
                resetFlyer(starIndex);
            }
        }

        for (int burstIndex = 0; burstIndex < 4; burstIndex++) {
            if (animStart[burstIndex] >= 0) {
                animStart[burstIndex] -= timeSinceLastUpdate;
            } else {
                resetCloud(burstIndex);
            }
        }
        if (elapsedTime >= 0L) {
            elapsedTime -= timeSinceLastUpdate;
        }
        switch (status) {
        case 1:
            introTimer -= timeSinceLastUpdate;
            if (introTimer >= 0L) {
                // The faces are re-rolled whenever the 125 ms step count differs from `animStep`.
                // At `introTimer` 4000 the step is 40 - 5000/125 = 0.
                if (40L - (introTimer + 1000L) / 125L != animStep) {
                    randomFaceA = (short) randomInt(5);
                    randomFaceB = (short) randomInt(5);
                }
                // A 1250 ms schedule. At 2750 ms, 4 - 3750/1250 = 1. `animStep` rises by at most
                // one per frame, so missed steps are caught up over later frames.
                if (4L - (introTimer + 1000L) / 1250L != animStep) {
                    sendCommand((short) 7);
                    animStep++;
                }
            }
            if ((bonusTime -= timeSinceLastUpdate) < 0L) {
                bonusTime += 1500L;
            }
            if ((actionTimer -= timeSinceLastUpdate) < 0L) {
                dispatchNextState();
                return;
            }
            break;

        case 2:
        case 5:
        case 8:
        case 16:
        case 30:
        case 31:
        case 32:
        case 33:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
            advanceTimer(timeSinceLastUpdate);
            return;

        case 3:
            bonusTime -= timeSinceLastUpdate;
            if (bonusTime < 0L) {
                bonusTime += 1500L;
            }
            switch (includeCount) {
            case 102:
                actionTimer -= timeSinceLastUpdate;
                if (actionTimer < 0L) {
                    // When the auction timer runs out, a player with a fee is skipped. A player
                    // who is active and can cover `currentBid` is left alone. Anyone else has the
                    // cursor forced to row 1.
                    if (fees[levels[playerIndex]] != 0) {
                        dispatchNextState();
                        break;
                    }
                    if (values[levels[playerIndex]] >= currentBid && isPlayerActive(levels[playerIndex])) {
                        break;
                    }
                    cursorY = 1;
                }
                break;

            default:
                break;
            }
            return;

        case 4:
        case 6:
        case 9:
        case 12:
        case 15:
        case 17:
        case 18:
        case 19:
        case 34:
        case 36:
        case 37:
        case 44:
        case 103:
            bonusTime -= timeSinceLastUpdate;
            if (bonusTime < 0L) {
                bonusTime += 1500L;
                return;
            }
            break;

        case 7:
            actionTimer -= timeSinceLastUpdate;
            if (actionTimer < 0L) {
                dispatchNextState();
                return;
            }
            break;

        case 10:
        case 20:
            hud.tick(timeSinceLastUpdate);
            bonusTime -= timeSinceLastUpdate;
            if (bonusTime < 0L) {
                bonusTime += 1500L;
                return;
            }
            break;

        case 13:
            if (!loadNextStep(false)) {
                changeGameState(nextState);
                return;
            }
            break;

        case 21:
            // Without partner mode these steps advance every frame with a synthetic confirm key.
            // With it they wait on `advanceTimer`.
            if (hasPartnerMode) {
                advanceTimer(timeSinceLastUpdate);
                return;
            }
            advanceRentStep(5);
            return;

        case 22:
            if (hasPartnerMode) {
                advanceTimer(timeSinceLastUpdate);
                return;
            }
            advanceBuildStep(5);
            break;

        case 23:
            if (hasPartnerMode) {
                advanceTimer(timeSinceLastUpdate);
                return;
            }
            advanceBuyStep(5);
            return;

        case 24:
            if (hasPartnerMode) {
                advanceTimer(timeSinceLastUpdate);
                return;
            }
            onPassTurn(5);
            return;

        case 25:
            bonusTime -= timeSinceLastUpdate;
            if (bonusTime < 0L) {
                bonusTime += 1500L;
            }
            actionTimer -= timeSinceLastUpdate;
            if (actionTimer < 0L) {
                dispatchNextState();
                return;
            }
            break;

        case 26:
        case 27:
            if (bonusTime > 0L) {
                bonusTime -= timeSinceLastUpdate;
                // The deck is shuffled only while more than 1500 ms remain. The last 1500 ms run
                // without shuffling.
                if (bonusTime > 1500L) {
                    if (8L - (bonusTime + 1000L) / 375L != animStep) {
                        shuffleDeck();
                    }
                    if (4L - (bonusTime + 1000L) / 750L != animStep) {
                        animStep++;
                        return;
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    public final void resetMaxCash() {
        // 131072 is 2^17.
        maxCash = 131072L;
    }
}
