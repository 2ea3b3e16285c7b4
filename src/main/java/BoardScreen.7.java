import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
  public boolean ready;
  public GameCanvas game;
  public LocalizedText font;
  public ListMenu board;
  public Random random;
  public boolean paused = false;
  public boolean finished2 = false;
  public ScrollArrow arrowSprite = new ScrollArrow("arrows", 9, 1);
  public ScrollArrow confetti
        = new ScrollArrow("cashconfetti", 4, 3);
  public ScrollArrow bankAccount;
  public ScrollArrow pieceIcons
        = new ScrollArrow("piecessmall", 6, 1);
  public ScrollArrow iconSprite;
  public ScrollArrow bannerSprite;
  public ScrollArrow badge;
  public ScrollArrow hotelImage;
  public ScrollArrow buildingsMap;
  public ScrollArrow captionIcon;
  public ScrollArrow buttonSprite;
  public ScrollArrow cardImage;
  public short mode;
  public short returnState;
  public short phase;
  public short currentPlayer;
  public static short currentPlayer2;
  public short bidderIndex;
  public short bidIndex;
  public short countA;
  public short countB;
  public short countD;
  public short animStep;
  public int currentBid;
  public int captionIndex;
  public int awardIndex;
  public boolean firstRoundPending;
  public int[] values;
  public boolean[] bankrupt;
  public short[] colorIndex;
  public short[] fees;
  public short[] levels;
  public short[] maxCosts;
  public int[] bidsMade;
  public int[][] cityRoutes;
  public int[][] cityLayoutA;
  public int[][] cityLayoutB;
  public short[][] ownerGrid;
  public short[][] bonusGrid;
  public long cashBalance;
  public long bonusTime;
  public short[][] claimedGrid;
  public int barValue[];
  public int barMax[];
  public int barX[];
  public int barStartY[];
  public int barEndY[];
  public int barFrame[];
  public int cacheY[];
  public int[] maxValues;
  public int[] currentValues;
  public static final short LEVEL_PRICES[] = {5, 10, 15, 20, 30};
  public static final int PALETTE_A[]      = { 33084, 16728576, 19114, 8983244 };
  public static final int PALETTE_B[]      = { 42308, 16742149, 28624, 11142603 };
  public static final int PALETTE_D[]      = { 28881, 15007744, 15346841, 16747520 };
  public static final int PALETTE_E[]      = { 19114, 10616832, 11347595, 16736768 };
  public static final int LABEL_IDS[][]     =
  {{76, 77, 78, 79, 80, 69}, {81, 82, 75, 83,
   84, 70}, {85, 86, 74, 87, 88, 71}, {94, 95, 73, 96, 97, 72}, {89, 90, 91, 92, 93, -1}};
  public static final int PHASE_IMAGE_IDS[] =
    {191, 192, 193, 194, 195, 196};

  public static final int TREASURE_IMAGE_IDS[] =
    {148, 200, 201, 202, 203, 204, 205};

  public static final int CHANCE_IMAGE_IDS[] =
    {149, 206, 207, 208};
  public static final int JAIL_IMAGE_IDS[] =
    {209, 210};
  public static final int RARITY_TEXT_IDS[] =
    {121, 122, 123, 124, 125, 126, 127};
  public int displayMode
    = 0;
  public int offsetX;
  public int doubleCount;
  public boolean[] drawnFlags;
  public boolean cheatEnabled;
  public int editIndex;

  public final void drawMoneyBars(Graphics g1) {
    short levels_i;
    int num;
    int num2 = 0;
    int num3 = 0;
    drawDetailPanel(g1, 141, 3, true, -1, -1, -1, false);
    int num4 = 33;
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      if (isPlayerActive(levels_i)) {
        num3 += cityLayoutA[levels_i][currentPlayer2];
      }
    }
    // Divisor is forced to at least 1 so all players at zero gives empty bars, not a division by
    // zero. Shares are whole percentages: 30 and 10 give 75 and 25.
    num = (num3 == 0 ? 1 : num3);
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      num2 = num4;
      num4 += drawPlayerRow(g1, levels_i, 3, num4, -1);
      if (isPlayerActive(this.levels[levels_i])) {
        drawRatioBar(g1, 70, num2 + 14,  50, font.getLineHeight(),
                     100 * cityLayoutA[this.levels[levels_i]][currentPlayer2] / num,
                     100 * cityLayoutA[this.levels[levels_i]][currentPlayer2] / num, 100, false);
      }
    }
    drawFooterButtons(g1);
  }

  public final void drawScoreBars(Graphics g1) {
    short levels_i;
    short levels_i25;
    int num = 0;
    // Scale starts at 1 so drawRatioBar never divides by zero when every total is 0.
    int num6 = 1;
    int num2 = 33;
    drawDetailPanel(g1, 52, -1, true, -1, -1, -1, false);
    for (levels_i = 0; levels_i < 5; ++levels_i) {
      for (levels_i25 = 0; levels_i25 < 5; ++levels_i25) {
        // claimedGrid is zeroed on every draw, so cells not set during this pass count as 0 in the
        // sums below.
        claimedGrid[levels_i][levels_i25] = 0;
      }
    }
    for (levels_i = 0; levels_i < 7; ++levels_i) {
      computeProduction(levels_i);
    }
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      this.maxValues[levels_i] = 0;
      this.currentValues[levels_i] = 0;
    }
    for (levels_i = 0; levels_i < 5; ++levels_i) {
      for (levels_i25 = 0; levels_i25 < 5; ++levels_i25) {
        if (ownerGrid[levels_i][levels_i25] != -1) {
          this.maxValues[ownerGrid[levels_i][levels_i25]] +=
            claimedGrid[levels_i][levels_i25];
          this.currentValues[ownerGrid[levels_i][levels_i25]] +=
            bonusGrid[levels_i][levels_i25];
        }
      }
    }
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      if (this.maxValues[levels_i] > num6) {
        num6 = this.maxValues[levels_i];
      }
      if (this.currentValues[levels_i] > num6) {
        num6 = this.currentValues[levels_i];
      }
    }
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      num = num2;
      num2 += drawPlayerRow(g1, levels_i, displayMode, num2, -1);
      if (isPlayerActive(this.levels[levels_i])) {
        // The smaller figure is always the inner fill. When the current figure passes the maximum,
        // the two swap and the bar uses the flagged colours.
        if (this.currentValues[this.levels[levels_i]]
            <= this.maxValues[this.levels[levels_i]]) {
          drawRatioBar(g1, 70, num + 14,  50, font.getLineHeight(),
                       this.currentValues[this.levels[levels_i]],
                       this.maxValues[this.levels[levels_i]], num6, false);
        } else {
          drawRatioBar(g1, 70, num + 14,  50, font.getLineHeight(),
                       this.maxValues[this.levels[levels_i]],
                       this.currentValues[this.levels[levels_i]], num6, true);
        }
      }
    }
    drawFooterButtons(g1);
  }

  public final void drawRankList(Graphics g1) {
    short levels_i = 0;
    int levels_i2 = 33;
    int levels_i3 = -1;
    drawDetailPanel(g1, 51, -1, true, -1, -1, -1, false);
    for (levels_i = 0; levels_i < 7; ++levels_i) {
      font.drawAt(RARITY_TEXT_IDS[levels_i], 5, levels_i2, 20);
      // Same as !firstRoundPending: once the first round is over, row 0 shows fixed text 150
      // instead of count and price.
      if (levels_i == 0 && firstRoundPending ^ true) {
        font.drawChunk(0);
        font.drawAt(150, 122, levels_i2 + 1, 24);
      } else {
        font.setCurrentText("(" + game.rarityCounts[levels_i] + ")   "
                            + LEVEL_PRICES[cityRoutes[levels_i][currentPlayer2]] + " %");
        font.drawCurrentText(48, levels_i2, 20);
        // The arrow compares this column with the one before, so column 0 never shows one. Frame 0
        // marks a rise and frame 1 a fall.
        if (currentPlayer2 > 0) {
          if (cityRoutes[levels_i][currentPlayer2]
              > cityRoutes[levels_i][currentPlayer2 - 1]) {
            levels_i3 = 0;
          }
          if (cityRoutes[levels_i][currentPlayer2]
              < cityRoutes[levels_i][currentPlayer2 - 1]) {
            levels_i3 = 1;
          }
        }
        if (levels_i3 >= 0) {
          arrowSprite.setFrame(levels_i3, 0);
          arrowSprite.draw(g1, 123 - arrowSprite.width, levels_i2);
        }
      }
      levels_i2 += font.getLineHeight() + 2;
    }
    drawFooterButtons(g1);
  }

  public final int drawHeaderRow(int levels_i, int levels_i2) {
    font.drawChunk(0);
    font.drawAt(levels_i, 64, levels_i2, 17);
    // Returns a y cursor two lines below the header.
    return levels_i2 + font.getLineHeight() * 2;
  }

  public final void drawDetailRows(Graphics g1) {
    short levels_i;
    int num = 0;
    drawDetailPanel(g1, 139, -1, true, -1, -1, -1, false);
    num = 33 + font.getLineHeight() * 2 / 3;
    int num3 = drawHeaderRow(GameCanvas.modeTitleIds[mode], num);
    // The outline is bright green while bonusTime is above 750 and dark green otherwise.
    g1.setColor(bonusTime > 750L ? 65280 : 17408);
    g1.drawRect(9, num3 - font.getLineHeight() / 4, 110,
                font.getLineHeight() * 3 / 2);
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      if (isPlayerActive(maxCosts[levels_i])) {
        font.drawNumber(45, -3, getPieceColor(maxCosts[levels_i]), 18, num3, 20);
        font.drawNumber(46, -4, values[maxCosts[levels_i]], 110, num3, 24);
        if (mode == 2) {
          font.setCurrentText("("
                              + countMatchingColors(maxCosts[levels_i]) + ")");
          font.drawCurrentText(64, num3, 20);
        }
        // Extra half line after the first entry sets it apart from the rest.
        if (levels_i == 0) {
          num3 += font.getLineHeight() / 2;
        }
        num3 += font.getLineHeight();
      }
    }
    drawFooterButtons(g1);
  }

  public final void drawPieceGrid(Graphics g1) {
    short maxCosts_i;
    short levels_i = 0;
    int num = 33;
    drawDetailPanel(g1, 138, 0, true, -1, -1, -1, false);
    for (maxCosts_i = 0; maxCosts_i < 5; ++maxCosts_i) {
      for (levels_i = 0; levels_i < 5; ++levels_i) {
        if (this.ownerGrid[maxCosts_i][levels_i] != -1) {
          // Only owned cells get a row, so the list height follows the number of owned cells.
          // colorGrid and LABEL_IDS are read with the two indices swapped relative to ownerGrid.
          drawGradient(g1, PALETTE_D[this.ownerGrid[maxCosts_i][levels_i]],
                       PALETTE_E[ownerGrid[maxCosts_i][levels_i]], 3, num + 1,
                       23, 22, false);
          drawGradient(g1, PALETTE_D[this.ownerGrid[maxCosts_i][levels_i]],
                       PALETTE_E[this.ownerGrid[maxCosts_i][levels_i]], 26, num + 1,
                       98, 11, true);
          g1.setColor(colorGrid[levels_i][maxCosts_i]);
          g1.fillRect(26, num + 11, 98, 12);
          g1.setColor(0);
          g1.drawRect(3, num, 121, 23);
          g1.drawRect(26, num, 98, 11);
          pieceIcons.setFrame(this.colorIndex[this.ownerGrid[maxCosts_i][levels_i]],
                       0);
          pieceIcons.draw(g1, 3 + (23 - pieceIcons.width) / 2,
                       num + (23 - pieceIcons.height) / 2);
          font.drawChunk(1);
          font.drawNumber(45, -3,
                          getPieceColor(this.ownerGrid[maxCosts_i][levels_i]), 29,
                          num + 3, 20);
          font.drawChunk(lookupFlag(colorGrid[levels_i][maxCosts_i]));
          font.drawAt(LABEL_IDS[levels_i][maxCosts_i], 75, num + 14, 17);
          num += rowHeight();
        }
      }
    }
  }

  public final void drawFramedBox(Graphics g1, int i, int i2, int i4, int i5,
                                   int i6) {
    // A palette of -1 skips the fill and draws only the three nested outlines, black, grey and
    // black.
    if (i6 > -1) {
      drawGradient(g1, PALETTE_A[i6], PALETTE_B[i6], i, i2, i4, i5, false);
    }
    g1.setColor(0);
    g1.drawRect(i, i2, i4, i5);
    g1.setColor(5592405);
    g1.drawRect(i + 1, i2 + 1, i4 - 2, i5 - 2);
    g1.setColor(0);
    g1.drawRect(i + 2, i2 + 2, i4 - 4, i5 - 4);
  }

  public final void drawCashBar(Graphics g1, int palette, boolean usePaused){
    long num = 128 - bankAccount.width;
    drawGradient(g1, PALETTE_A[palette], PALETTE_B[palette], 2, this.board.y - 2,
                 124, this.board.height + 4, true);
    g1.setColor(0);
    g1.drawRect(2, this.board.y - 2, 124, this.board.height + 4);
    font.drawChunk(1);
    // Board text is drawn only while cashBalance / 1024 is no more than 128 minus the sprite
    // width.
    if (this.cashBalance / 1024L <= num) {
      if (usePaused) {
        this.board.drawActive(g1, null, false);
      } else {
        this.board.drawInactive(g1, null, false);
      }
    }
    font.drawChunk(0);
    if (bankAccount.width != 0) {
      // Palettes 2 and up share sprite frame 0.
      bankAccount.setFrame((palette >= 2
                            ? 0
                            : palette),          0);
      // cashBalance holds the sprite x position scaled by 1024.
      this.bankAccount.draw(g1, (int)this.cashBalance / 1024,
                         this.board.y + board.height + 4 - bankAccount.height - 1);
    }
  }

  public final void drawDiffBars(Graphics g1) {
    short levels_i;
    int num = 0;
    // Scale starts at 1 for the same reason; only the size of the difference sets it.
    int num5 = 1;
    int num2 = 33;
    drawDetailPanel(g1, 140, 3, true, -1, -1, -1, false);
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      if (isPlayerActive(levels_i)
          && Math.abs(cityLayoutA[levels_i][currentPlayer2]
                      - cityLayoutB[levels_i][currentPlayer2]) > num5) {
        num5 = Math.abs(cityLayoutA[levels_i][currentPlayer2]
                        - cityLayoutB[levels_i][currentPlayer2]);
      }
    }
    for (levels_i = 0; levels_i < 4; ++levels_i) {
      num = num2;
      num2 += drawPlayerRow(g1, levels_i, 3, num2, -1);
      if (isPlayerActive(this.levels[levels_i])) {
        int num4;
        // Positive differences draw in the normal colours, negative ones by size in the flagged
        // colours, and zero draws no bar.
        if ((num4 = cityLayoutA[this.levels[levels_i]][currentPlayer2]
                    - cityLayoutB[this.levels[levels_i]][currentPlayer2])
            > 0) {
          drawRatioBar(g1, 70, num + 14,  50, font.getLineHeight(),
                       num4, num4, num5, false);
        } else if (num4 < 0) {
          drawRatioBar(g1, 70, num + 14,  50, font.getLineHeight(),
                       -num4, -num4, num5, true);
        }
      }
    }
    drawFooterButtons(g1);
  }

  public final void drawFooterButtons(Graphics g1) {
    int num = 12;
    int num4 = 0;
    int num2 = 0;
    drawGradient(g1, PALETTE_A[0], PALETTE_B[0],  12, 135,
                 103, 10, true);
    font.drawChunk(1);
    font.drawAt(3, 64, 136, 17);
    g1.setColor(17408);
    g1.drawRect( 12, 135,  103, 10);
    // Above 750 both arrows move 1 px inward, the left one from x 12 - w*4/3 and the right one
    // mirrored from 128 - 12.
    if (bonusTime > 750L) {
      ++num;
    }
    arrowSprite.setFrame(4, 0);
    arrowSprite.draw(g1,
                  num        - arrowSprite.width * 4 / 3,
                  135        + (10 - arrowSprite.height) / 2);
    arrowSprite.setFrame(5, 0);
    arrowSprite.draw(g1,
                  128 - num    + arrowSprite.width / 3,
                  135        + (10 - arrowSprite.height) / 2);
  }

  public final int drawPlayerRow(Graphics g1, int levels_i, int palette,
                                  int levels_i4, int levels_i5) {
    // A bankrupt player gets no row and returns height 0, so the rows below move up to fill the
    // gap.
    if (levels_i != -1 && bankrupt[levels[levels_i]]) {
      return 0;
    }
    // A negative index draws an empty frame with no piece, colour or amount.
    if (levels_i >= 0) {
      drawGradient(g1, PALETTE_D[levels[levels_i]],
                   PALETTE_E[levels[levels_i]],  3, levels_i4 + 1, 23, 22,
                   false);
    }
    drawGradient(g1, PALETTE_A[palette], PALETTE_B[palette], 26,
                 levels_i4 + 1, 98, 11, true);
    g1.setColor(0);
    g1.drawRect( 3,   levels_i4,  121, 23);
    g1.drawRect(26,    levels_i4, 98,  11);
    if (levels_i >= 0) {
      pieceIcons.setFrame(colorIndex[levels[levels_i]],    0);
      pieceIcons.draw(g1,
                   3 + (23 - pieceIcons.width) / 2,
                   levels_i4 + (23 - pieceIcons.height) / 2);
    }
    if (levels_i >= 0) {
      font.drawChunk(1);
      font.drawNumber(45, -3, getPieceColor(levels[levels_i]), 29,
                      levels_i4 + 3, 20);
      font.drawChunk(0);
      if (isPlayerActive(levels[levels_i])) {
        font.drawNumber(46, -4, values[levels[levels_i]], 29,
                        levels_i4 + 14, 20);
      } else {
        font.drawAt(132, 29, levels_i4 + 14, 20);
      }
      // Code 129 shows bidsMade for players already past in bid order and currentBid for the rest;
      // 130 and 131 show only their fixed text.
      switch (levels_i5) {
        case 129:
          if (levels_i < bidderIndex) {
            font.drawNumber(levels_i5, -4, bidsMade[levels_i], 120,
                            levels_i4 + 14, 24);
          } else {
            font.drawNumber(levels_i5, -4, currentBid, 120,
                            levels_i4 + 14, 24);
          }
          break;
        case 130:
        case 131:
          font.drawAt(levels_i5, 120, levels_i4 + 14, 24);
          break;
      }
    }
    // Callers add this to their y cursor, so every drawn row is 25 px tall.
    return rowHeight();
  }

  public final int rowHeight() {
    return 25;
  }

  public final void drawRatioBar(Graphics g1, int levels_i, int levels_i5,
                                  int levels_i6, int levels_i7, int levels_i2,
                                  int levels_i3, int levels_i4, boolean usePaused) {
    // With the flag set, the colours change from yellow outside and green inside to green outside
    // and red inside.
    g1.setColor(usePaused ? 65280 : 16776960);
    // Outer fill width is levels_i3 / levels_i4 of levels_i6; the inner fill uses levels_i2 and is
    // inset 1 px each side. levels_i4 must not be zero. Value 30 on scale 60 with width 50 gives a
    // 25 px outer and a 23 px inner fill.
    g1.fillRect(levels_i, levels_i5,
                levels_i3 * levels_i6 / levels_i4,
                levels_i7);
    g1.setColor(usePaused ? 16711680 : 65280);
    g1.fillRect(1 + levels_i, 1 + levels_i5,
                levels_i2 * levels_i6 / levels_i4 - 2, levels_i7
                - 2);
  }

  public final void drawRankedRows(Graphics g1) {
    int num = 33;
    g1.setColor(12443819);
    g1.fillRect(0, 0, 128, 160);
    drawDetailPanel(g1, 68, 3, false, -1, -1, -1, false);
    for (short levels_i = 0; levels_i < 4; ++levels_i) {
      levels[levels_i] = levels_i;
    }
    // Exchange sort over all index pairs; swapping whenever the later-read entry is smaller leaves
    // levels ordered by values, highest first. Other screens read rows through levels, so this
    // order persists after the draw.
    for (short levels_i = 0; levels_i < 4; ++levels_i) {
      for (int levels_i2 = 0; levels_i2 < 4; ++levels_i2) {
        if (values[levels[levels_i2]]
            < values[levels[levels_i]]) {
          short num2 = levels[levels_i2];
          levels[levels_i2] = levels[levels_i];
          levels[levels_i] = num2;
        }
      }
    }
    for (short levels_i = 0; levels_i < 4; ++levels_i) {
      int num3 = cityLayoutA[this.levels[levels_i]][currentPlayer2]
                 - cityLayoutB[this.levels[levels_i]][currentPlayer2];
      int num4 = num + 14;
      num += drawPlayerRow(g1, levels_i, 3, num, -1);
      if (isPlayerActive(this.levels[levels_i])) {
        font.drawNumber(46, -4, num3, 120, num4, 24);
        if (num3 != 0) {
          arrowSprite.setFrame((num3 < 0
                                   ? 1
                                   : 0), 0);
          arrowSprite.draw(g1, 72, num4);
        }
      }
    }
    drawFooterButtons(g1);
  }

  public final void drawPhaseRows(Graphics g1) {
    int num = 0;
    int num3 = 0;
    int palette = 0;
    // Any phase other than 26 or 27 draws no panel and starts the rows at y 3.
    switch (phase) {
      case 26:
        drawDetailPanel(g1, 49, 0, true, -1, -1, -1, false);
        num = 30;
        break;
      case 27:
        drawDetailPanel(g1, 59, 0, true, -1, -1, -1, false);
        num = 30;
        palette = 1;

    }
    num += 3;
    if (this.bonusTime > 1500L) {
      num3 = 4;
    } else {
      // Number of players named in the rows. Above 1500 all 4 are named; otherwise 4 - bonusTime /
      // 375, so 0 gives 4, 750 gives 2 and 1500 gives 0. Rows past that count are drawn as empty
      // frames.
      num3 = 4 - (int)(this.bonusTime / 375L);
    }
    for (int levels_i = 0; levels_i < 4; ++levels_i) {
      if (isPlayerActive(this.levels[levels_i])) {
        num += drawPlayerRow(g1,
                             (levels_i < num3
                              ? levels_i
                              : -1), palette, num, -1);
      }
    }
  }

  public static final void drawPieceBar(Graphics g1, int i, int i2, int i3,
                                         int i4, int i5, boolean usePaused){
    // Same colours as the player rows, with the gradient ends swapped.
    drawGradient(g1, PALETTE_E[i], PALETTE_D[i], i2, i3, i4, i5,
                 usePaused);
  }

  public static final void drawLevelBar(Graphics g1, int levels_i, int levels_i3,
                                         int levels_i2, int levels_i4, int levels_i5,
                                         boolean usePaused){
    drawGradient(g1, PALETTE_A[levels_i], PALETTE_B[levels_i],
                 levels_i3, levels_i2, levels_i4, levels_i5,
                 usePaused);
  }

  public final void resetBar(int levels_i) {
    this.barMax[levels_i] = 2550;
    // barValue equal to barMax puts the piece at barStartY, the top of its fall.
    this.barValue[levels_i] = this.barMax[levels_i];
    // Spreads 14 columns across the 128 px width with up to 5 px of jitter. Column 13 lands at 118
    // plus 0 to 5.
    this.barX[levels_i] = levels_i * 128 / 14
                          + randomInt(6);
    this.barStartY[levels_i] = 0;
    this.barEndY[levels_i] = 160;
    this.barFrame[levels_i] = randomInt(4);
  }

  public final void resetAllBars() {
    for (int levels_i = 0; levels_i < 14; ++levels_i) {
      this.barMax[levels_i] = 2550;
      resetBar(levels_i);
      this.barX[levels_i] = levels_i * 128
                            / 14 + randomInt(6);
      // Starts each piece at a random 0 to 99 percent of its fall, so pieces are spread down the
      // screen instead of starting together.
      this.barValue[levels_i] = randomInt(100)
                                * this.barMax[levels_i] / 100;
    }
  }

  public final void drawBarChart(Graphics g1) {
    g1.setColor(12443819);
    g1.fillRect(0, 30, 128, 130);
    // falling confetti, drawn only while the selected player's fee is zero
    if (fees[levels[bidIndex]] == 0) {
      for (int levels_i = 0; levels_i < 14; ++levels_i) {
        int num;
        int levels_i3 = this.barX[levels_i];
        // Sprite y runs linearly from barStartY to barEndY as barValue falls from barMax to 0.
        // With max 2550, value 1275 gives y = 0 + 160 * 1275 / 2550 = 80. Adding the index and
        // taking modulo 3 picks one of three frames, so each column shows a different frame.
        int levels_i4 = ((num = this.barStartY[levels_i]
                                + (this.barEndY[levels_i]
                                   - this.barStartY[levels_i])
                                * (this.barMax[levels_i]
                                   - this.barValue[levels_i]) / this.barMax[levels_i]) + levels_i) % 3;
        confetti.setFrame(levels_i4, this.barFrame[levels_i]);
        confetti.draw(g1, levels_i3, num);
      }
    }
  }

  public final void showNumberDialog(int placeholderIndex, int minValue,
                                      int currentValue){
    log("Setting Dialog1N text to " + placeholderIndex);
    // The width leaves room beside the text for the bankAccount sprite.
    this.board = new ListMenu(this.game, 0, 4,  4, 0, 0,
                              122 - this.bankAccount.width, font);
    this.board.mode = 20;
    this.board.setFormattedText(placeholderIndex, minValue, currentValue, true,
                 16);
  }

  public final void showTextDialog(int captionText) {
    log("Setting Dialog text to " + captionText);
    this.board = new ListMenu(this.game, 0, 4,  4, 0, 0,
                              122 - this.bankAccount.width, font);
    this.board.mode = 20;
    this.board.setText(captionText, true, 16);
  }

  public final void showCaptionDialog(int captionText) {
    log("Setting Caption text to " + captionText);
    int num = 0;
    int num3 = 41 + font.getLineHeight() * 2;
    this.board = new ListMenu(this.game, 0, 4,  6,
                              num3, 122 - (captionIcon.width + 1), 84,
                              font);
    this.board.mode = 20;
    if (eventTable[awardIndex][1] == -1) {
      if (captionIndex < 0) {
        // A negative captionIndex is shown by its size, so -40 and 40 both read 40.
        num = 0 - captionIndex;
      } else {
        num = captionIndex;
      }
      this.board.setFormattedText(captionText, -4, num, false, 0);
    } else {
      this.board.setText(captionText, false, 0);
    }
  }

  public final boolean trySucceed() {
    // Returns false until currentPlayer2 is past doubleCount. On success doubleCount is moved up
    // to currentPlayer2, which starts the wait again.
    if (currentPlayer2 < doubleCount + 1) {
      return false;
    }
    sortPlayersByBank();
    this.offsetX = -1;
    for (int levels_i = 0; levels_i < 4; ++levels_i) {
      if (game.playerId == this.maxCosts[levels_i]) {
        this.offsetX = levels_i;
        break;
      }
    }
    if (this.offsetX == -1) {
      // Logs and returns false when playerId is not among the four maxCosts entries.
      GameCanvas.logError(
        "Cannot find player in list");
      return false;
    }
    // Each slot succeeds at most once, and a roll above 95 refuses.
    if (drawnFlags[offsetX]
        ||  randomInt(100) > 95) {
      return false;
    }
    // Marked before returning so this slot can never succeed again.
    drawnFlags[offsetX] = true;
    this.doubleCount = currentPlayer2;
    return true;
  }

  public final int findFreeCell() {
    // Starts at a random cell and scans with wrap-around until it is back at the start. It returns
    // -1 only after all 6 x 5 positions are occupied.
    int num = randomInt(6);
    int num2 = randomInt(5);
    int num3 = num;
    int num4 = num2;
    do {
      if (ownerGrid[num3][num4] == -1) {
        // Encodes the cell as row * 5 + column; row 2, column 3 gives 13.
        return num3 * 5 + num4;
      }
      ++num3;
      if (num3 >= 6) {
        num3 = 0;
        ++num4;
        if (num4 >= 5) {
          num4 = 0;
        }
      }
    } while (!(num3 == num && num4 == num2));
    return -1;
  }

  public final void handleEditKey(int keyaction) {
    switch (keyaction) {
      case 1:
        int num = editIndex;
        editIndex = num - 1;
        // Selection wraps around the four players in both directions.
        if (editIndex < 0) {
          editIndex = 3;
        }
        break;
      case 2:
        int num2 = editIndex;
        editIndex = num2 + 1;
        if (editIndex > 3) {
          editIndex = 0;
        }
        break;
      case 3:
        int num3 = values[editIndex];
        // Each key press changes the selected player's money by 80000.
        values[editIndex] = num3 - 80000;
        break;
      case 4:
        int num4 = values[editIndex];
        values[editIndex] = num4 + 80000;
        break;
      case 9:
        cheatEnabled = false;
    }
  }

  public final void drawMoneyEditor(Graphics g1) {
    g1.setColor(16777215);
    g1.fillRect(0, 0, 128, 160);
    g1.setColor(0);
    g1.drawString("Edit money mode", 0, 0, 20);
    g1.drawString("Press 0 to leave", 0, 128, 20);
    g1.drawString("^", 0, 8, 20);
    g1.drawString("v", 0, 48, 20);
    for (int levels_i = 0; levels_i < 4; ++levels_i) {
      String str = "" + values[levels_i];
      String str3;
      if (levels_i == editIndex) {
        str3 = "<- " + str + " +>";
      } else {
        str3 = "    " + str + "    ";
      }
      font.drawChunk(0);
      // Rows are 8 px apart, starting at y 16 below the two hint lines.
      font.drawAt(getPieceColor(levels_i), 0, (levels_i + 2) * 8, 20);
      g1.drawString(str3, 64, (levels_i + 2) * 8, 20);
    }
  }
}
