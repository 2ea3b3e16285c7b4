import java.util.Random;
import javax.microedition.lcdui.Image;

public final class BoardScreen
{
    public GameCanvas game;
    public int difficulty;
    public TextInputBox hud;
    public boolean dialogOpen;
    public boolean finished;
    public ListMenu board;
    public Random random;
    public boolean paused = false;
    public boolean finished2 = false;
    public ScrollArrow bankAccount;
    public ScrollArrow pieceIcons = new ScrollArrow("piecessmall", 6, 1);
    public int lastPropertyIndex = -1;
    public ScrollArrow bgTiles;
    public ScrollArrow bgOverlay;
    public ScrollArrow iconSprite;
    public ScrollArrow cardSprite;
    public ScrollArrow buildings;
    public ScrollArrow bannerSprite;
    public ScrollArrow bonusSprite;
    public ScrollArrow badge;
    public ScrollArrow hotelImage;
    public Image backgroundImage;
    public ScrollArrow buildingsMap;
    public Image backgroundImage2;
    public ScrollArrow buttonSprite;
    public ScrollArrow cardImage;
    public short mode;
    public short pendingDelay;
    public short returnState;
    public short phase;
    public short cardIndex;
    public short boardRow;
    public short boardCol;
    public short frameIndex;
    public short currentPlayer;
    public short count;
    public static short currentPlayer2;
    public short diceValue;
    public short bidderIndex;
    public short bidIndex;
    public short bestIndex;
    public short animFrameA;
    public short animFrameB;
    public short countA;
    public short animStep;
    public int currentBid;
    public int bidAmount;
    public static boolean hasPartnerMode;
    public static int humanPlayer;
    public boolean bidOpen;
    public boolean autoPlay;
    public boolean firstRoundPending;
    public boolean cardPending;
    public int[] values;
    public short[] colorIndex;
    public short[] fees;
    public short[] levels;
    public int[] bidsMade;
    public int cursor;
    public short[][] cellValues;
    public short[][] buildingLevel;
    public short[][] buildingStage;
    public short[][] ownerGrid;
    public short[][] rentGrid;
    public long cashBalance;
    public long bonusTime;
    public long actionTimer;
    public long elapsedTime;
    public long eventTimer;
    public int currentRent;
    public int birdCount;
    public int carCount;
    public static final int[] PLAYER_COLORS = {
        42820, 16743430, 28881, 11535307
    };
    public static final int[] PLAYER_DARK_COLORS = {
        23599, 9721874, 17521, 10064128
    };
    public static final int[] ALT_PLAYER_COLORS = {
        28881, 15007744, 15346841, 16747520
    };
    public static final int[] ALT_PLAYER_DARK_COLORS = {
        19114, 10616832, 11347595, 16736768
    };
    public static final int[] SLOT_FLAGS = { 1, 0, 0, 1, 0, 0, 1, 0, 1, 0 };
    public static final int[] GAME_START_PAGES = {
        191, 192, 193, 194, 195, 196
    };
    public static final int[] ROUND_START_PAGES = {
        148, 200, 201, 202, 203, 204, 205
    };
    public static final int[] BUILD_END_PAGES = {
        149, 206, 207, 208
    };
    public static final int[] MANAGE_END_PAGES = {
        209, 210
    };
    public static final int[] INTRO_PAGES = { 118, 197, 198, 199 };
    public static short loadingStep;
    public static final String[] BUILDING_NAMES = {
        "hotel", "deptstore", "restaurant", "toys", "theatre", "cafe", "nightclub", "utils_train", "utils_water", "utils_phone",
        "utils_power"
    };
    public int resultIndex;
    public static final int[] RESULT_PAGES = { 152, 153, 154, 155 };

    // Slides the panel toward its resting position, in 1/1024 pixel steps
    public final void updateSlide(long elapsed)
    {
        // cashBalance holds the panel position in 1/1024 pixel units. If bankAccount.height is 40,
        // the rest position is 88 px, which is 90112.
        long target = 128 - bankAccount.height;

        if (cashBalance / 1024L > target)
        {
            // Moves 256 units (a quarter pixel) per elapsed unit. The check below stops it at the
            // rest position instead of going past it.
            cashBalance -= 256L * elapsed;
        }

        if (cashBalance / 1024L < target)
        {
            cashBalance = target * 1024;
        }
    }

    public final void updateSoftKeys()
    {
        // -1 hides a soft key.
        int leftKey = 42;
        int rightKey = 30;

        switch (phase)
        {
        case 3:
            leftKey = diceValue == 102 ? 32 : 42;
            rightKey = 30;

            if (diceValue == 102 && bidOpen)
            {
                rightKey = hud.text.length() > 0 ? 156 : 41;
            }

            break;

        case 6:
        case 44:
            // Hides the left key when the current bidder cannot pay the build cost of the chosen
            // options.
            if (cardIndex == 3 && values[levels[bidderIndex]] < buildCost(count, frameIndex))
            {
                leftKey = -1;
            }

            rightKey = 41;
            break;

        default:
            break;

        case 10:
            // hud.text must parse as a short here. Text that is not a valid short makes parseShort
            // throw. A value of 0 hides the left key.
            leftKey = hud.text.length() > 0 && Short.parseShort(hud.text) != 0 ? 42 : -1;
            rightKey = hud.text.length() > 0 ? 156 : 41;
            break;

        case 13:
            leftKey = -1;
            rightKey = -1;
            break;

        case 17:
        case 42:
            leftKey = 32;
            rightKey = 41;
            break;

        case 40:
            leftKey = 42;
            rightKey = 41;
            break;
        }

        game.setSoftKeys(leftKey, rightKey);
    }

    public final void sendStateCommand(int state)
    {
        switch (state)
        {
        default:
            break;

        case 2:
            sendCommand((short) 9);
            break;

        case 4:
        case 10:
            sendCommand((short) 8);
            break;

        case 5:
            sendCommand((short) 10);
            break;

        case 6:
        case 7:
        case 9:
        case 17:
        case 20:
        case 25:
        case 44:
            sendCommand((short) 16);
            break;

        case 8:
            sendCommand((short) 11);
            break;

        case 14:
        case 18:
            sendCommand((short) 6);
            break;

        case 16:
        case 19:
            sendCommand((short) 3);
            break;

        case 26:
        case 27:
            sendCommand((short) 13);
            break;

        case 30:
            sendCommand((short) 12);
            break;
        }
    }

    public final void setState(short newState)
    {
        // levels is read only while bidderIndex is below 4, its valid range.
        if (bidderIndex < 4)
        {
            log(new StringBuffer().append("Going from ").append(phase).append(" to ").append(newState).append("-").append(bidderIndex).append(" {").append(levels[bidderIndex]).append("}").toString());
        }
        else
        {
            log(new StringBuffer().append("Going from ").append(phase).append(" to ").append(newState).append("-").append(bidderIndex).toString());
        }

        // Moving between blocked and unblocked states always goes through loading state 13 first.
        // The target state waits in pendingDelay. A later call made while in state 13 finishes the
        // move and runs the setup for the target state.
        if (isBlockedType(newState) != isBlockedType(phase))
        {
            // Pass through the loading state first
            if (phase != 13)
            {
                loadingStep = 0;
                clearGameImages(false);
                pendingDelay = newState;
                phase = 13;
                updateSoftKeys();
                return;
            }

            if (!isBlockedType(newState))
            {
                switch (newState)
                {
                case 10:
                    prepareBidInput();
                    currentPlayer = cellValues[boardRow][boardCol];
                    frameIndex = buildingStage[boardRow][boardCol];
                    count = buildingLevel[boardRow][boardCol];
                    loadBuildingSprites();
                    break;

                case 7:
                case 17:
                case 20:
                case 24:
                case 25:
                case 42:
                    autoPlay = true;
                    currentPlayer = cellValues[boardRow][boardCol];
                    frameIndex = buildingStage[boardRow][boardCol];
                    count = buildingLevel[boardRow][boardCol];

                    // Type 10 is remapped by column to 8, 9 or 10, and type 11 to 7.
                    // BUILDING_NAMES holds only indices 0 to 10, so loadBuildingSprites needs a
                    // value in that range.
                    if (currentPlayer == 10)
                    {
                        switch (boardCol)
                        {
                        default:
                            currentPlayer = 8;
                            break;

                        case 1:
                            currentPlayer = 9;
                            break;

                        case 2:
                            currentPlayer = 10;
                        }
                    }
                    else if (currentPlayer == 11)
                    {
                        currentPlayer = 7;
                    }

                    loadBuildingSprites();
                    break;
                }
            }
        }

        // From here on pendingDelay holds the state being left. Case 4 reads it to see where the
        // move came from.
        if (pendingDelay != phase)
        {
            pendingDelay = phase;
            sendStateCommand(newState);
        }

        phase = newState;
        updateSoftKeys();
        applyStateLayout();
        applyStateMenus();
        applyStateCursor();

        switch (phase)
        {
        case 8:
            resetDialog();
            showMessage(149);
            paused = false;
            finished2 = false;
            difficulty = 2;
            game.refresh();
            break;

        case 23:
            cardIndex = 0;
            // Puts the panel straight at its resting position, so no slide plays.
            cashBalance = (128 - bankAccount.height) * 1024;
            showMessage(BUILD_END_PAGES[cardIndex]);
            finished2 = false;
            paused = false;
            difficulty = 2;
            game.refresh();
            break;

        case 30:
            // paused makes income, prices and rents update only once per round. States 8 and 23
            // clear it.
            if (!paused)
            {
                updateIncome();
                updatePrices();
                updateRents();
                paused = true;
            }

            cardPending = false;
            resetDialog();
            showMessage(116);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 3;
            game.refresh();
            break;

        case 5:
            resetDialog();
            showMessage(148);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 1;
            game.refresh();
            break;

        case 22:
            cardIndex = 0;
            cashBalance = (128 - bankAccount.height) * 1024;
            showMessage(ROUND_START_PAGES[cardIndex]);
            difficulty = 1;
            game.refresh();
            break;

        case 41:
            resetDialog();
            showMessage(100);
            break;

        case 16:
            resetDialog();
            showMessage(117);
            break;

        case 40:
            log("Entering Next Phase");
            resetDialog();
            showMessage(147);
            bonusTime = 1500L;
            cardIndex = 0;
            break;

        case 31:
            resetDialog();
            showMessage(189);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 0;
            game.refresh();
            break;

        case 1:
            boardRow = 2;
            boardCol = 2;
            bonusTime = 1500L;
            animFrameA = (short) randomInt(5);
            animFrameB = (short) randomInt(5);
            animStep = 0;
            eventTimer = 5000L;
            actionTimer = 8000L;
            difficulty = 0;
            game.refresh();
            break;

        case 15:
            updateScores();
            findBestPlayer();

            // A fees value of 0 marks a human. The command sent depends on whether the best player
            // is human.
            if (fees[bestIndex] == 0)
            {
                sendCommand((short) 1);
            }
            else
            {
                sendCommand((short) 2);
            }

            game.resetKeys();
            finished = false;
            game.refresh();
            break;

        case 25:
            actionTimer = 1000L;
            bonusTime = 1500L;
            break;

        case 26:
        case 27:
            bonusTime = 3000L;
            animStep = 0;
            bidderIndex = 0;
            prepareResults();
            finished2 = true;
            break;

        case 2:
            resetDialog();
            showMessage(118);

            // With no cursor cell, setState is called again at once and moves on to state 5.
            if (cursor == -1)
            {
                setState((short) 5);
            }

            break;

        case 19:
            bonusTime = 1500L;
            finished = false;
            game.refresh();
            break;

        case 21:
            cardIndex = 0;
            cashBalance = (128 - bankAccount.height) * 1024;
            showMessage(INTRO_PAGES[cardIndex]);
            difficulty = 0;
            game.refresh();
            break;

        case 24:
            resetDialog();
            showMessage(190);
            break;

        case 11:
            difficulty = 0;
            finished2 = true;
            game.refresh();
            break;

        case 33:
            resetDialog();
            cardIndex = 0;
            showMessage(MANAGE_END_PAGES[cardIndex]);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 3;
            game.refresh();
            break;

        case 6:
        case 44:
            birdCount = rentGrid[boardRow][boardCol];
            currentRent = rentGrid[boardRow][boardCol];
            cardIndex = 0;
            bonusTime = 1500L;

            // When currentPlayer2 is 0 the type comes from pickRandomType. Otherwise it is picked
            // from 1 to 6.
            if (currentPlayer2 == 0)
            {
                currentPlayer = pickRandomType();
            }
            else
            {
                currentPlayer = (short) (1 + randomInt(6));
            }

            loadBuildingSprites();
            count = 0;
            frameIndex = 0;
            break;

        case 4:
            carCount = 0;

            // When returning from state 16 or 17 the board cursor keeps its place. Otherwise it
            // goes back to the centre cell.
            if (pendingDelay != 17 && pendingDelay != 16)
            {
                boardRow = 2;
                boardCol = 2;
            }

            bonusTime = 1500L;

            if (fees[levels[bidderIndex]] != 0)
            {
                startAiTurn();
            }

            break;

        case 9:
            if (fees[levels[bidderIndex]] != 0)
            {
                startAiTurn();
            }

            // Rows 5 and up reset the cursor to the centre cell.
            if (boardRow >= 5)
            {
                boardRow = 2;
                boardCol = 2;
            }

            bonusTime = 1500L;
            carCount = 0;
            break;

        case 12:
        case 18:
            bonusTime = 1500L;
            break;

        case 14:
            firstRoundPending = true;
            break;

        case 32:
            cardIndex = 0;
            resetDialog();
            showMessage(GAME_START_PAGES[cardIndex]);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 0;
            game.refresh();
            break;

        case 43:
            resetDialog();
            showMessage(RESULT_PAGES[resultIndex]);
            animStep = 0;
            bidderIndex = 0;
            break;

        case 39:
        {
            log("Entering Next Player");
            int humanCount = 0;

            for (int player = 0; player < 4; ++player)
            {
                if (isPlayerActive(player) && fees[player] == 0)
                {
                    ++humanCount;
                }
            }

            // With fewer than two active humans there is no handoff dialog. The state goes
            // straight back to returnState without the setup steps above.
            if (humanCount < 2)
            {
                log("Only one player, move on");
                // This sets phase directly, not through setState, so no command is sent and no
                // layout or menus are applied.
                phase = returnState;
                updateSoftKeys();
            }
            else
            {
                log("setting up dialog");
                resetDialog();
                showNumberDialog(146, -3, getPieceColor(levels[bidderIndex]));
                bonusTime = 1500L;
                cardIndex = 0;
            }

            break;
        }

        case 34:
        case 36:
        case 37:
            bonusTime = 1500L;
            break;

        case 7:
            birdCount = rentGrid[boardRow][boardCol];
            currentRent = rentGrid[boardRow][boardCol];
            actionTimer = 3000L;
            break;

        case 17:
            birdCount = rentGrid[boardRow][boardCol];
            currentRent = rentGrid[boardRow][boardCol];
            cardIndex = 0;
            bonusTime = 1500L;
            break;

        case 20:
            birdCount = rentGrid[boardRow][boardCol];
            currentRent = rentGrid[boardRow][boardCol];
            cardIndex = 1;
            bonusTime = 1500L;
            break;

        case 10:
            birdCount = rentGrid[boardRow][boardCol];
            currentRent = rentGrid[boardRow][boardCol];
            bonusTime = 1500L;
            break;

        // State 3 resets the bids of all four players before bidding starts.
        case 3:
            diceValue = 101;
            updateSoftKeys();
            cardIndex = 0;

            for (int bidder = 0; bidder < 4; ++bidder)
            {
                bidsMade[bidder] = 0;
            }

            bonusTime = 1500L;
            difficulty = 0;
            game.refresh();
            break;

        case 13:
            updateSoftKeys();
            break;

        case 42:
            resetDialog();
            showMessage(157);
            break;

        default:
            break;
        }

        // State 4 keeps elapsedTime when it is re-entered. Every other state starts its timer
        // again from zero.
        if (phase != 4)
        {
            elapsedTime = 0L;
        }
    }

    public final void previousSymbol(int player)
    {
        if (colorIndex[player] > 0)
        {
            colorIndex[player]--;
        }
        else
        {
            colorIndex[player] = 5;
        }

        String message = new StringBuffer("decrementing symbol for ").append(player).append(" to  ").append(colorIndex[player]).toString();
        log(message);
        // nextInt() % 6 lies in -5..5, so abs gives a starting symbol from 0 to 5.
        int symbol = Math.abs(random.nextInt() % 6);

        // Give the other players distinct symbols that differ from this player's
        for (int other = 0; other < 4; ++other)
        {
            if (other != player)
            {
                if (symbol == colorIndex[player])
                {
                    symbol = symbol < 5 ? symbol + 1 : 0;
                }

                colorIndex[other] = (short) symbol;
                symbol = symbol < 5 ? symbol + 1 : 0;
            }
        }
    }

    public final void nextSymbol(int player)
    {
        if (colorIndex[player] < 5)
        {
            colorIndex[player]++;
        }
        else
        {
            colorIndex[player] = 0;
        }

        String message = new StringBuffer("incrementing symbol for ").append(player).append(" to  ").append(colorIndex[player]).toString();
        log(message);
        int symbol = Math.abs(random.nextInt() % 6);

        // Give the other players distinct symbols that differ from this player's
        for (int other = 0; other < 4; ++other)
        {
            if (other != player)
            {
                if (symbol == colorIndex[player])
                {
                    symbol = symbol < 5 ? symbol + 1 : 0;
                }

                colorIndex[other] = (short) symbol;
                symbol = symbol < 5 ? symbol + 1 : 0;
            }
        }
    }

    public final void setHumanPlayer(int player)
    {
        // A fees value of 0 marks the human player. Any other value marks an AI, and only AIs are
        // started with startAiTurn.
        for (int index = 0; index < fees.length; ++index)
        {
            fees[index] = index == player ? (short) 0 : (short) 1;
        }
    }

    public final void sendCommand(short command)
    {
        game.sendCommand(command);
    }

    public final void loadBuildingSprites()
    {
        // Sprites are reloaded only when the type changes.
        if (lastPropertyIndex != currentPlayer)
        {
            // Types 7 and up have a single-frame overlay and no "r" tile strip. bgTiles then keeps
            // the sprite loaded before.
            if (currentPlayer >= 7)
            {
                bgOverlay = new ScrollArrow(BUILDING_NAMES[currentPlayer], 1, 1);
            }
            else
            {
                bgOverlay = new ScrollArrow(BUILDING_NAMES[currentPlayer], 1, 6);
                bgTiles = new ScrollArrow(new StringBuffer("r").append(BUILDING_NAMES[currentPlayer]).toString(), 1, 3);
            }

            lastPropertyIndex = currentPlayer;
        }
    }

    public final void onNextPlayerAction(int action)
    {
        switch (action)
        {
        case 5:
        case 14:
            log("Going to Next Phase from Next Phase");

            // returnState tells which round is active: 4 is building and 9 is managing.
            // bidderIndex runs from 0 to 3 through levels, which gives the turn order of players.
            switch (returnState)
            {
            case 4:
                if (bidderIndex < 3)
                {
                    phase = returnState;
                    bidderIndex++;

                    if (fees[levels[bidderIndex]] != 0)
                    {
                        nextBuildTurn();
                    }
                    else
                    {
                        returnState = phase;
                        setState((short) 39);
                    }
                }
                else
                {
                    // After the fourth player the build round ends. It goes to state 23 in partner
                    // mode when it is the human's go, and to state 8 otherwise.
                    bidderIndex = 0;

                    if (hasPartnerMode && currentPlayer2 == humanPlayer)
                    {
                        setState((short) 23);
                    }
                    else
                    {
                        setState((short) 8);
                    }
                }

                break;

            case 9:
                if (bidderIndex < 3)
                {
                    phase = returnState;
                    bidderIndex++;

                    if (fees[levels[bidderIndex]] != 0)
                    {
                        nextManageTurn();
                    }
                    else
                    {
                        returnState = phase;
                        setState((short) 39);
                    }
                }
                else if (hasPartnerMode && currentPlayer2 == humanPlayer)
                {
                    setState((short) 33);
                }
                else
                {
                    setState((short) 30);
                }

                break;
            }

            break;
        }
    }

    public final void nextBuildTurn()
    {
        if (fees[levels[bidderIndex]] == 0)
        {
            log("Going to Next Phase from build");
            returnState = phase;
            setState((short) 40);
        }
        else
        {
            carCount = 0;

            if (isPlayerActive(levels[bidderIndex]))
            {
                tryBuyProperty(levels[bidderIndex]);
                log(new StringBuffer(" 3 Incrementing m_Localturnindex ").append(bidderIndex).toString());
            }

            log(new StringBuffer(" 3 Incrementing m_Localturnindex ").append(bidderIndex).toString());

            // Index 3 is the last player in turn order.
            if (bidderIndex == 3)
            {
                bidderIndex = 0;

                if (hasPartnerMode && currentPlayer2 == humanPlayer)
                {
                    setState((short) 23);
                }
                else
                {
                    setState((short) 8);
                }
            }
            else if (fees[levels[bidderIndex + 1]] != 0)
            {
                ++bidderIndex;
                log(new StringBuffer("Another turn! ").append(phase).append("- Player = ").append(levels[bidderIndex]).append(" at index ").append(bidderIndex).toString());
                startAiTurn();
            }
            else
            {
                ++bidderIndex;
                log(new StringBuffer("Player turn! ").append(phase).append("- Player = ").append(levels[bidderIndex]).append(" at index ").append(bidderIndex).toString());
                returnState = phase;
                setState((short) 39);
            }
        }
    }

    public final void nextManageTurn()
    {
        // A human in this turn slot gets the next-phase screen instead of automatic management.
        if (fees[levels[bidderIndex]] == 0)
        {
            log("Going to Next Phase from manage");
            returnState = phase;
            setState((short) 40);
        }
        else
        {
            carCount = 0;
            log(new StringBuffer("managing for ").append(levels[bidderIndex]).toString());

            if (isPlayerActive(levels[bidderIndex]))
            {
                log(new StringBuffer("setting prices for ").append(levels[bidderIndex]).toString());
                updatePropertyValues(levels[bidderIndex]);
            }

            log(new StringBuffer(" 2 Incrementing m_Localturnindex ").append(bidderIndex).toString());

            if (bidderIndex == 3)
            {
                if (hasPartnerMode && currentPlayer2 == humanPlayer)
                {
                    setState((short) 33);
                }
                else
                {
                    setState((short) 30);
                }
            }
            else if (fees[levels[bidderIndex + 1]] != 0)
            {
                ++bidderIndex;
                log(new StringBuffer("Another turn! ").append(phase).append("- Player = ").append(levels[bidderIndex]).append(" at index ").append(bidderIndex).toString());
                startAiTurn();
            }
            else
            {
                ++bidderIndex;
                log(new StringBuffer("Player turn! ").append(phase).append("- Player = ").append(levels[bidderIndex]).append(" at index ").append(bidderIndex).toString());
                returnState = phase;
                setState((short) 39);
            }
        }
    }

    public final boolean tryBuyProperty(int player)
    {
        boolean noCompleteGroup = true;

        // First pass: whether the player owns any built cell whose group is complete. If none is,
        // a hotel (type 0) is never chosen below.
        for (short row = 0; row < 6; ++row)
        {
            for (short col = 0; col < 5; ++col)
            {
                if (cellValues[row][col] != -1 && ownerGrid[row][col] == player && allCellsMatch(row, col))
                {
                    noCompleteGroup = false;
                }
            }
        }

        for (short row = 0; row < 6; ++row)
        {
            for (short col = 0; col < 5; ++col)
            {
                // Only the first empty, non-property cell the player owns and can afford is tried.
                // The method returns after that one try, whatever the outcome.
                if (ownerGrid[row][col] == player && cellValues[row][col] == -1 && !isPropertySquare(row, col) && values[player] >= buildCost(0, 0))
                {
                    if (currentPlayer2 == 0)
                    {
                        currentPlayer = pickRandomType();
                    }
                    else if (noCompleteGroup)
                    {
                        currentPlayer = (short) (randomInt(6) + 1);
                    }
                    else
                    {
                        currentPlayer = (short) randomInt(7);
                    }

                    count = (short) randomInt(3);
                    frameIndex = (short) randomInt(3);

                    // Lower the build options until the player can afford them
                    while (buildCost(count, frameIndex) >= values[player])
                    {
                        if (count <= 0 || frameIndex <= 0)
                        {
                            break;
                        }

                        if (randomInt(2) == 0)
                        {
                            if (count > 0)
                            {
                                --count;
                            }
                            else if (frameIndex > 0)
                            {
                                --frameIndex;
                            }
                        }
                        else if (frameIndex > 0)
                        {
                            --frameIndex;
                        }
                        else if (count > 0)
                        {
                            --count;
                        }

                        log(new StringBuffer("Decreasing price to ").append(buildCost(count, frameIndex)).toString());
                    }

                    boolean bought = false;

                    if (values[player] >= buildCost(count, frameIndex))
                    {
                        buyProperty(player, row, col, currentPlayer, count, frameIndex);
                        bought = true;
                        boardRow = row;
                        boardCol = col;
                    }

                    return bought;
                }
            }
        }

        return false;
    }

    public final boolean tryAssignOwner(int row, int col, short owner)
    {
        // The owner is set first so the group checks below include this cell. It is only kept when
        // the owner would hold exactly one cell of the group. Otherwise it is put back to -1.
        ownerGrid[row][col] = owner;

        // CELL_GROUPS is indexed column first, the reverse of ownerGrid.
        if (allCellsMatch(CELL_GROUPS[col][row], ownerGrid[row][col]))
        {
            ownerGrid[row][col] = -1;
            return true;
        }
        else if (countOwned(CELL_GROUPS[col][row], owner) == 1)
        {
            return true;
        }
        else
        {
            ownerGrid[row][col] = -1;
            return false;
        }
    }

    public final boolean isOwnedByOtherPlayer(int row, int col, short owner)
    {
        for (int index = 0; index < 4; ++index)
        {
            // Every call to tryAssignOwner can leave ownerGrid changed, so this loop writes to the
            // grid as well as reading it.
            if (owner != levels[index] && tryAssignOwner(row, col, levels[index]))
            {
                return true;
            }
        }

        return false;
    }

    public final void placeAiBid()
    {
        // Interest is a percentage chance to bid. It starts at 60 and rises with each reason the
        // AI wants the cell.
        int interest = 60;
        int topBank = 1;

        if (fees[levels[bidderIndex]] != 0)
        {
            // Only bids when cash exceeds the current bid by more than a tenth plus one. At a bid
            // of 200, that means more than 221.
            if (isPlayerActive(levels[bidderIndex]) && values[levels[bidderIndex]] - 0 > currentBid + currentBid / 10 + 1)
            {
                int previousBid = currentBid;
                // The cursor counts cells row by row across the 6x5 grid. Cursor 13 is row 2,
                // column 3.
                int row = cursor / 5;
                int col = cursor % 5;

                if (tryAssignOwner(row, col, levels[bidderIndex]))
                {
                    interest += 50;
                }
                else if (isOwnedByOtherPlayer(row, col, levels[bidderIndex]))
                {
                    interest += 50;
                }

                if (isPropertySquare(row, col))
                {
                    interest += 50;
                }

                if (currentBid < values[levels[bidderIndex]] / 3)
                {
                    interest += 15;
                }

                if (randomInt(100) < interest)
                {
                    // The last bidder in turn order only tops the current bid by one.
                    if (bidderIndex == 3)
                    {
                        bidIndex = 3;
                        ++currentBid;
                    }
                    else
                    {
                        bidIndex = bidderIndex;
                        // Raises by v/6 plus a random amount below v/6, where v is the bidder's
                        // cash. With 600 cash that is 100 to 199 more.
                        currentBid += randomInt(values[levels[bidderIndex]] / 6) + values[levels[bidderIndex]] / 6;
                        log(new StringBuffer("My Bid is :").append(currentBid).toString());

                        // Each pass adds another raise of the same size and takes 40 off interest.
                        // The highest interest, 60+50+50+15 = 175, gives three extra raises (175,
                        // 135, 95).
                        while (interest > 80)
                        {
                            currentBid += randomInt(values[levels[bidderIndex]] / 6) + values[levels[bidderIndex]] / 6;
                            log(new StringBuffer("Ratcheting up bid based on demand:").append(currentBid).toString());
                            interest -= 40;
                        }

                        for (int later = bidderIndex + 1; later < 4; ++later)
                        {
                            if (values[levels[later]] > topBank)
                            {
                                topBank = values[levels[later]];
                            }
                        }

                        if (topBank < currentBid)
                        {
                            currentBid = topBank + 1;
                            log(new StringBuffer("Ratcheting down bid to top bank value:").append(currentBid).toString());

                            if (currentBid < previousBid)
                            {
                                currentBid = previousBid + 1;
                                log(new StringBuffer("Whoops too low! Needs to be:").append(currentBid).toString());
                            }
                        }

                        if (currentBid > values[levels[bidderIndex]] - 0)
                        {
                            currentBid = values[levels[bidderIndex]] - 0;
                        }
                    }

                    bidsMade[bidderIndex] = currentBid;
                }
                else
                {
                    bidsMade[bidderIndex] = 0;
                }
            }
            else
            {
                bidsMade[bidderIndex] = 0;
            }
        }

        // Runs for human bidders and for passes too, so bidAmount always ends one above
        // currentBid.
        bidAmount = currentBid + 1;
    }
}
