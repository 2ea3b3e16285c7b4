import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the board view, the build timer screen and the info panel at fixed screen pixels. The
 * board is an isometric 5x5 grid plus four outer squares, which are kept as row 5.
 */
public final class BoardScreen {
    public boolean paused;
    public boolean finished;
    // text
    public LocalizedText colour_font;
    public boolean dialogOpen = false;
    public boolean finished2 = false;

    // ui
    public ScrollArrow bg1;
    public ScrollArrow Block1;
    public ScrollArrow icon;
    public ScrollArrow building;
    public ScrollArrow up_arr_rc;
    public ScrollArrow bonus;
    public ScrollArrow cursor;
    public ScrollArrow house1;
    public Image board;
    public ScrollArrow houseM;
    public Image board2;
    public Image board3;
    public ScrollArrow button;

    // state
    public short phase;
    public short m_currentgPos;
    public short m_currentgCol;
    public short m_AnimationTime;
    public short count;
    public short m_Bidder;
    public short m_nAuctionPrice;
    public short m_nAuctionStartPrice;
    public short m_nFlagAnimationTargetX;
    public short m_nFlagAnimationStartX;
    public short m_nTextAnimationTime;
    public boolean[] m_Flags;
    public short[] m_PlayerIndex;
    public short[][] m_PropertyLevel;
    public short[][] m_propertyRent;
    public short[][] m_propertyOwner;
    public int[][] m_propertyProfit;
    public int[][] m_propertyExpense;
    public long m_nBonusTime;
    public long m_BuildTimer;
    public long m_nFlagAnimationTime;
    public long m_nAuctionAnimationTime;
    public int m_CloudCount;
    public int[] m_AnimationStart;
    public int[] m_AnimationLength;
    public int[] m_OffsetX;
    public int[] m_OffsetY;
    public int[] m_TargetX;
    public int[] m_TargetY;
    public int[] m_nDirectionNow;
    public int[] m_nDirection;
    public int m_PlayerCount;

    // grid positions (row, column) of the four squares in row 5, two values per square
    public static final int[] OFFSETS = {2, -1, 2, 5, 5, 2, -1, 2};

    public final void paintBoard(Graphics graphics)
    {
        // Anchor 0x14 is TOP|LEFT. board2 starts 32 px down.
        graphics.drawImage(board2, 0, 32, 0x14);
        graphics.setColor(0);
        graphics.drawRect(-1, 32, board2.getWidth() + 1, board2.getHeight() - 1);

        // Clouds are drawn after board2 but before board3 and board, so those layers cover them.
        for (int i = 0; i < m_CloudCount; i++)
        {
            // Moves from m_OffsetY toward m_TargetY as m_AnimationStart falls from
            // m_AnimationLength to 0. Multiplying before dividing keeps integer precision.
            // Example: offset 10, target 50, length 1000, start 250 gives 10 + 40*750/1000 = 40.
            // m_AnimationLength[i] must be nonzero or the division throws ArithmeticException.
            int animationY_new = 32 - button.height / 2 + m_OffsetY[i] + (m_TargetY[i] - m_OffsetY[i]) * (m_AnimationLength[i] - m_AnimationStart[i]) / m_AnimationLength[i];
            int animationX_new = 0 - button.width / 2 + m_OffsetX[i] + (m_TargetX[i] - m_OffsetX[i]) * (m_AnimationLength[i] - m_AnimationStart[i]) / m_AnimationLength[i];
            boolean doTrans;

            // The direction pair picks mirroring, and any combination other than the first three
            // takes the last branch. The last two branches skip a cloud while its y is above the
            // given line.
            if ((m_nDirectionNow[i] == 3) && (m_nDirection[i] == 1))
            {
                doTrans = true;
            }
            else if ((m_nDirectionNow[i] == -3) && (m_nDirection[i] == 1))
            {
                doTrans = false;
            }
            else if ((m_nDirectionNow[i] == 3) && (m_nDirection[i] == -1))
            {
                // hidden while behind the upper half of the board
                if (animationY_new < 51 + board3.getHeight() / 2)
                {
                    continue;
                }
                doTrans = false;
            }
            else
            {
                if (animationY_new < 51 + (board3.getHeight() >> 3))
                {
                    continue;
                }
                doTrans = true;
            }
            if (doTrans)
            {
                button.drawFlipped(graphics, animationX_new, animationY_new);
            }
            else
            {
                button.draw(graphics, animationX_new, animationY_new);
            }
        }
        graphics.drawImage(board3, 34, 51, 0x14);
        graphics.drawImage(board, 68, 130, 0x14);
        int dx = 0;
        int dy = 0;

        // Each phase picks its panel. An unknown phase is only logged and the rest of the board is
        // still drawn. Cases 4, 16 and 9 read m_propertyOwner at the current square, so
        // m_currentgPos and m_currentgCol must be in range there.
        switch (phase)
        {
            case 1:
            case 31:
            {
                drawDetailPanel2(graphics, 53, 0, false, -1, -1, -1, false);
                break;
            }
            case 4:
            case 16:
            {
                switch (m_PlayerCount)
                {
                    case 2:
                        drawDetailPanel2(graphics, 55, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                    case 3:
                        drawDetailPanel2(graphics, 58, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                    default:
                        drawDetailPanel2(graphics, 59, 1, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                }
                break;
            }
            case 5:
            {
                drawDetailPanel2(graphics, 59, 1, false, -1, -1, -1, true);
                break;
            }
            case 8:
            {
                drawDetailPanel2(graphics, 54, 2, false, -1, -1, -1, true);
                break;
            }
            case 9:
            {
                switch (m_PlayerCount)
                {
                    case 2:
                        drawDetailPanel2(graphics, 55, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                    case 3:
                        drawDetailPanel2(graphics, 58, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                    default:
                        drawDetailPanel2(graphics, 54, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], true);
                        break;
                }
                break;
            }
            case 12:
            case 30:
            case 34:
            case 36:
            case 37:
            {
                drawDetailPanel2(graphics, 68, 3, false, -1, -1, -1, true);
                break;
            }
            case 22:
            {
                drawDetailPanel2(graphics, 60, 1, false, -1, -1, -1, true);
                break;
            }
            case 23:
            {
                drawDetailPanel2(graphics, 60, 2, false, -1, -1, -1, true);
                break;
            }
            case 24:
            {
                drawDetailPanel2(graphics, 64, 1, false, -1, -1, -1, false);
                break;
            }
            case 32:
            {
                drawDetailPanel2(graphics, 60, 0, false, -1, -1, -1, true);
                break;
            }
            case 33:
            {
                drawDetailPanel2(graphics, 60, 3, false, -1, -1, -1, true);
                break;
            }
            case 39:
            {
                drawDetailPanel2(graphics, 144, rentMultiplier(), false, -1, -1, -1, true);
                break;
            }
            case 40:
            {
                drawDetailPanel2(graphics, 145, rentMultiplier(), false, -1, -1, -1, true);
                break;
            }
            case 41:
            {
                drawDetailPanel2(graphics, 47, 0, false, -1, -1, -1, false);
                break;
            }
            default:
            {
                log("unknown state = " + phase);
                break;
            }
        }

        // Offset that centres the cursor sprite on a point 6 px below the square's origin.
        int iiiii = 6 - cursor.height / 2;
        if (isSpecialSquare())
        {
            if (m_currentgPos < 5 && m_currentgCol < 5)
            {
                // Isometric projection: each row step moves 13 px right and 6 px down, and each
                // column step moves 13 px left and 6 px down. Example: square (2, 1) lands at dx
                // 13, dy 18.
                dx = (m_currentgPos - m_currentgCol) * 13;
                dy = (m_currentgPos + m_currentgCol) * 6;
                // The cursor blinks, using frame 0 while m_nBonusTime is above 750 and frame 1
                // otherwise.
                cursor.setFrame((m_nBonusTime > 750L) ? 0 : 1, 0);
                cursor.draw(graphics, 54 + dx, 70 + dy + iiiii);
            }
            else if (m_currentgPos == 5)
            {
                int subPropertyId1 = OFFSETS[0];
                int subPropertyId2 = OFFSETS[1];
                // Only columns 1 to 3 pick their own pair. Column 0 and any other value fall back
                // to the first pair.
                if (m_currentgCol > 0 && m_currentgCol < 4)
                {
                    subPropertyId1 = OFFSETS[m_currentgCol * 2];
                    subPropertyId2 = OFFSETS[m_currentgCol * 2 + 1];
                }
                dx = (subPropertyId1 - subPropertyId2) * 13;
                dy = (subPropertyId1 + subPropertyId2) * 6;
                cursor.setFrame((m_nBonusTime > 750L) ? 0 : 1, 0);
                cursor.draw(graphics, 54 + dx, 70 + dy + iiiii);
            }
        }

        // Value 0 draws the normal board with buildings and owner markers. Otherwise 1 shows owner
        // markers, 2 rent bars and 3 net profit bars, and higher values draw no bars.
        if (m_PlayerCount == 0)
        {
            // The two outer squares with row+column 1 sit higher on screen than most grid squares.
            // They are drawn before the grid so grid buildings overlap them, and the two with sum
            // 7 follow the grid.
            houseM.setFrame(0, 10);
            dx = (OFFSETS[0] - OFFSETS[1]) * 13;
            dy = (OFFSETS[0] + OFFSETS[1]) * 6;
            houseM.draw(graphics, 54 + dx + 1, 58 + dy);

            dx = (OFFSETS[6] - OFFSETS[7]) * 13;
            dy = (OFFSETS[6] + OFFSETS[7]) * 6;
            houseM.draw(graphics, 54 + dx + 1, 58 + dy);

            for (int m = 0; m < 5; m++)
            {
                for (int n = 0; n < 5; n++)
                {
                    if (isUtility(m, n))
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        houseM.setFrame(0, n - 1);
                        houseM.draw(graphics, 54 + dx + 1, 58 + dy);
                    }
                    else if (m_PropertyLevel[m][n] != -1)
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        // Levels start at 0, so built squares use frames from 3 upward. Level -1
                        // means nothing is built.
                        houseM.setFrame(0, 3 + m_PropertyLevel[m][n]);
                        houseM.draw(graphics, 54 + dx + 1, 58 + dy);
                    }
                }
            }
            houseM.setFrame(0, 10);
            dx = (OFFSETS[2] - OFFSETS[3]) * 13;
            dy = (OFFSETS[2] + OFFSETS[3]) * 6;
            houseM.draw(graphics, 54 + dx + 1, 58 + dy);

            dx = (OFFSETS[4] - OFFSETS[5]) * 13;
            dy = (OFFSETS[4] + OFFSETS[5]) * 6;
            houseM.draw(graphics, 54 + dx + 1, 58 + dy);

            if (m_nFlagAnimationTime > 0L)
            {
                // Cycles four frames, one every 500 ms. Example: 1700 ms gives 1700/500 % 4 = 3.
                int dir = (int) (m_nFlagAnimationTime / 500L % 4L);
                up_arr_rc.setFrame(dir, 0);
                // m_nFlagAnimationTargetX and m_nFlagAnimationStartX act as row and column in the
                // same projection, shifted 6 px right. dy centres up_arr_rc in a 6 px band.
                dx = (m_nFlagAnimationTargetX - m_nFlagAnimationStartX) * 13 + 6;
                dy = (m_nFlagAnimationTargetX + m_nFlagAnimationStartX) * 6 + (6 - up_arr_rc.height) / 2;
                up_arr_rc.draw(graphics, 54 + dx, 58 + dy);
            }
            if (phase == 1 && m_nAuctionAnimationTime > 0L)
            {
                // Same projection, with m_nAuctionPrice and m_nAuctionStartPrice as row and
                // column.
                dx = (m_nAuctionPrice - m_nAuctionStartPrice) * 13;
                dy = (m_nAuctionPrice + m_nAuctionStartPrice) * 6;
                house1.setFrame(m_nTextAnimationTime, 0);
                house1.draw(graphics, 60 + dx, 72 + dy);
                for (int m = 0; m < 5; m++)
                {
                    for (int n = 0; n < 5; n++)
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        if (m_propertyOwner[m][n] < m_nTextAnimationTime)
                        {
                            house1.setFrame(m_propertyOwner[m][n], 0);
                            house1.draw(graphics, 60 + dx, 72 + dy);
                        }
                    }
                }
            }
            else
            {
                for (int m = 0; m < 5; m++)
                {
                    for (int n = 0; n < 5; n++)
                    {
                        if (phase == 9)
                        {
                            // Phase 9 shows only squares owned by the player at
                            // m_PlayerIndex[m_Bidder]. Unbuilt and property squares stay visible,
                            // while other built squares blink.
                            if (m_propertyOwner[m][n] == m_PlayerIndex[m_Bidder])
                            {
                                dx = (m - n) * 13;
                                dy = (m + n) * 6;
                                if (m_PropertyLevel[m][n] == -1)
                                {
                                    house1.setFrame(m_propertyOwner[m][n], 0);
                                    house1.draw(graphics, 60 + dx, 72 + dy);
                                }
                                else if (isPropertySquare(m, n) || m_nBonusTime > 750L)
                                {
                                    house1.setFrame(m_propertyOwner[m][n], 0);
                                    house1.draw(graphics, 60 + dx, 59 + dy);
                                }
                            }
                        }
                        else if (m_propertyOwner[m][n] != -1)
                        {
                            dx = (m - n) * 13;
                            dy = (m + n) * 6;
                            // Unbuilt squares put the marker on the ground at y 72. Built squares
                            // lift it 13 px to 59 so it sits on the building.
                            boolean relative_height = (m_PropertyLevel[m][n] == -1);
                            if (phase == 1)
                            {
                                // In phase 1 only unbuilt owned squares show markers. They blink:
                                // shown while m_nBonusTime is above 750, hidden otherwise.
                                if (m_PropertyLevel[m][n] == -1 && m_nBonusTime > 750L)
                                {
                                    house1.setFrame(m_propertyOwner[m][n], 0);
                                    house1.draw(graphics, 60 + dx, (relative_height ? 72 : 59) + dy);
                                }
                            }
                            else if (m_propertyOwner[m][n] == m_PlayerIndex[m_Bidder] && !isUtility(m, n))
                            {
                                if (m_nBonusTime > 750L)
                                {
                                    house1.setFrame(m_propertyOwner[m][n], 0);
                                    house1.draw(graphics, 60 + dx, (relative_height ? 72 : 59) + dy);
                                }
                            }
                            else
                            {
                                house1.setFrame(m_propertyOwner[m][n], 0);
                                house1.draw(graphics, 60 + dx, (relative_height ? 72 : 59) + dy);
                            }
                        }
                    }
                }

                if ((phase == 9) || (phase == 4))
                {
                    for (int m = 0; m < 4; m++)
                    {
                        short owner = m_propertyOwner[5][m];
                        if (phase != 9 || owner == m_PlayerIndex[m_Bidder])
                        {
                            int offsetIndex = m * 2;
                            dx = (OFFSETS[offsetIndex] - OFFSETS[offsetIndex + 1]) * 13;
                            dy = (OFFSETS[offsetIndex] + OFFSETS[offsetIndex + 1]) * 6;
                            // Owner -1 marks an unowned outer square. The range check keeps
                            // setFrame to frames 0 to 3.
                            if (owner >= 0 && owner < 4)
                            {
                                house1.setFrame(owner, 0);
                                house1.draw(graphics, 60 + dx, 59 + dy);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Starting at 1 keeps the divisions below from dividing by zero when every value is 0
            // or negative. Only the 5x5 grid feeds this maximum.
            int maxProp = 1;
            for (int m = 0; m < 5; m++)
            {
                for (int n = 0; n < 5; n++)
                {
                    switch (m_PlayerCount)
                    {
                        case 3:
                            if (Math.abs(m_propertyProfit[m][n] - m_propertyExpense[m][n]) > maxProp)
                            {
                                maxProp = Math.abs(m_propertyProfit[m][n] - m_propertyExpense[m][n]);
                            }
                            break;
                        default:
                            if (m_propertyRent[m][n] > maxProp)
                            {
                                maxProp = m_propertyRent[m][n];
                            }
                            break;
                    }
                }
            }
            for (int m = 0; m < 6; m++)
            {
                // Row 5 has only four squares, so (5, 4) is skipped. m_PropertyLevel and
                // m_propertyOwner need six rows.
                for (int n = 0; n < 5 && (m != 5 || n != 4); n++)
                {
                    if (m_PlayerCount == 1 || m_PropertyLevel[m][n] != -1 && m_propertyOwner[m][n] != -1)
                    {
                        if (m == 5)
                        {
                            dx = (OFFSETS[n * 2] - OFFSETS[n * 2 + 1]) * 13;
                            dy = (OFFSETS[n * 2] + OFFSETS[n * 2 + 1]) * 6;
                        }
                        else
                        {
                            dx = (m - n) * 13;
                            dy = (m + n) * 6;
                        }
                        // number of bar segments to stack on the square
                        int min_value;
                        switch (m_PlayerCount)
                        {
                            case 2:
                                if (isPropertySquare(m, n))
                                {
                                    min_value = 0;
                                    break;
                                }
                                min_value = 1;
                                // Bar height follows rent as a percentage of the largest rent: up
                                // to 50% gives 1 segment, above 50% gives 2, above 85% gives 3.
                                // Example: with a maximum of 100, rent 90 gives 3 and rent 60
                                // gives 2.
                                if (m_propertyRent[m][n] * 100 / maxProp > 50)
                                {
                                    min_value++;
                                    if (m_propertyRent[m][n] * 100 / maxProp > 85)
                                    {
                                        min_value++;
                                    }
                                }
                                break;
                            case 3:
                                min_value = 1;
                                if (m_propertyProfit[m][n] - m_propertyExpense[m][n] >= 0)
                                {
                                    // For grid squares this yields 1 below half the maximum, 2
                                    // from half up to the maximum, and 3 at the maximum. A loss
                                    // stays at 1. Example: net 50 of maximum 100 gives 1 + 100/100
                                    // = 2.
                                    min_value = 1 + Math.abs(m_propertyProfit[m][n] - m_propertyExpense[m][n]) * 2 / maxProp;
                                }
                                break;
                            default:
                                min_value = 0;
                                break;
                        }
                        if (m_PlayerCount > 1)
                        {
                            // Segments stack upward by one bar height from the square: a top
                            // piece, filler pieces and a bottom piece. The first frame index
                            // follows the segment count.
                            int Inc = bonus.height;
                            if (min_value == 1)
                            {
                                bonus.setFrame(0, 0);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 1 * Inc);
                                bonus.setFrame(0, 1);
                                bonus.draw(graphics, 60 + dx, 72 + dy);
                            }
                            else if (min_value == 2)
                            {
                                bonus.setFrame(1, 0);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 2 * Inc);
                                bonus.setFrame(1, 2);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 1 * Inc);
                                bonus.setFrame(1, 1);
                                bonus.draw(graphics, 60 + dx, 72 + dy);
                            }
                            else if (min_value == 3)
                            {
                                bonus.setFrame(2, 0);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 3 * Inc);
                                bonus.setFrame(2, 2);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 2 * Inc);
                                bonus.setFrame(2, 2);
                                bonus.draw(graphics, 60 + dx, 72 + dy - 1 * Inc);
                                bonus.setFrame(2, 1);
                                bonus.draw(graphics, 60 + dx, 72 + dy);
                            }
                        }
                        else
                        {
                            house1.setFrame(m_propertyOwner[m][n], 0);
                            house1.draw(graphics, 60 + dx, 72 + dy);
                        }
                    }
                }
            }
            for (int m = 0; m < 6; m++)
            {
                for (int n = 0; n < 5 && (m != 5 || n != 4); n++)
                {
                    if (m_PropertyLevel[m][n] != -1 && m_propertyOwner[m][n] != -1)
                    {
                        if (m == 5)
                        {
                            dx = (OFFSETS[n * 2] - OFFSETS[n * 2 + 1]) * 13;
                            dy = (OFFSETS[n * 2] + OFFSETS[n * 2 + 1]) * 6;
                        }
                        else
                        {
                            dx = (m - n) * 13;
                            dy = (m + n) * 6;
                        }
                        switch (m_PlayerCount)
                        {
                            case 2:
                                // Each number is drawn twice, with chunk 0 one pixel up and chunk
                                // 1 one pixel right, so the two layers are offset by one pixel.
                                // Anchor 17 is HCENTER|TOP.
                                colour_font.drawChunk(0);
                                colour_font.setCurrentText("" + m_propertyRent[m][n]);
                                colour_font.drawCurrentText(67 + dx, 70 + dy - 1, 17);
                                colour_font.drawChunk(1);
                                colour_font.drawCurrentText(67 + dx + 1, 70 + dy, 17);
                                break;
                            case 3:
                                colour_font.drawChunk(0);
                                colour_font.setCurrentText("" + (m_propertyProfit[m][n] - m_propertyExpense[m][n]));
                                colour_font.drawCurrentText(67 + dx, 70 + dy - 1, 17);
                                colour_font.drawChunk(1);
                                colour_font.drawCurrentText(67 + dx + 1, 70 + dy, 17);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Leaves chunk 0 selected, whatever the last square selected.
            colour_font.drawChunk(0);
        }

        if (isSpecialSquare())
        {
            if (m_currentgPos < 5 && m_currentgCol < 5)
            {
                // The second cursor pass draws 11 px higher over a built square so it shows above
                // the building drawn since the first pass. This happens only when m_PlayerCount is
                // below 1.
                if (m_PropertyLevel[m_currentgPos][m_currentgCol] != -1 && m_PlayerCount < 1)
                {
                    dx = (m_currentgPos - m_currentgCol) * 13;
                    dy = (m_currentgPos + m_currentgCol) * 6;
                    cursor.setFrame((m_nBonusTime > 750L) ? 0 : 1, 0);
                    cursor.draw(graphics, 54 + dx, 59 + dy + iiiii);
                }
            }
            else if (m_currentgPos == 5)
            {
                int subPropertyId1 = OFFSETS[0];
                int subPropertyId2 = OFFSETS[1];
                if (m_currentgCol > 0 && m_currentgCol < 4)
                {
                    subPropertyId1 = OFFSETS[m_currentgCol * 2];
                    subPropertyId2 = OFFSETS[m_currentgCol * 2 + 1];
                }
                dx = (subPropertyId1 - subPropertyId2) * 13;
                dy = (subPropertyId1 + subPropertyId2) * 6;
                cursor.setFrame((m_nBonusTime > 750L) ? 0 : 1, 0);
                cursor.draw(graphics, 54 + dx, 59 + dy + iiiii);
            }
        }
    }

    public final void paintBuildTimer(Graphics graphics)
    {
        int distance = (4 + 2 * count);
        // Centres building on a 128 px wide screen.
        int BX = (128 - building.width) / 2;

        // The background is two stacked Block1 tiles on the left with their mirror on the right,
        // starting 10 px above the top.
        Block1.draw(graphics, 0, 0 - 10);
        Block1.draw(graphics, 0, 0 - 10 + Block1.height);
        Block1.drawFlipped(graphics, 0 + Block1.width, 0 - 10);
        Block1.drawFlipped(graphics, 0 + Block1.width, 0 - 10 + Block1.height);

        graphics.setColor(0);

        int BY = 108;
        // Each 1000/distance ms of m_BuildTimer removes one of distance pieces. Example: count 3
        // gives distance 10 and a 100 ms step, so m_BuildTimer 350 leaves 10 - 3 = 7. A distance
        // of 0 or above 1000 makes the step 0 and the division throws.
        int buildCount = (int) (distance - m_BuildTimer / (1000 / distance));
        log("BuildingIndex, m_BuildTimer " + buildCount + "," + m_BuildTimer);
        BY -= 14;
        // Pieces go in pairs. Each pass draws an upper and a lower frame 10 px apart and moves up
        // half a bg1 height, and an odd count adds one upper frame. Example: 7 pieces give three
        // pairs plus one.
        for (int j = 0; j < buildCount - 1; j += 2)
        {
            building.setFrame(0, 0);
            building.draw(graphics, BX, BY);
            building.setFrame(0, 1);
            building.draw(graphics, BX, BY + 10);
            BY -= (bg1.height / 2);
        }
        if (buildCount % 2 == 1)
        {
            building.setFrame(0, 0);
            building.draw(graphics, BX, BY);
        }
        // From three pieces on, bg1 frames overlay the stack: a base at y 108, then buildCount/2 -
        // 2 more, each 20 px higher. Example: 7 pieces add one more.
        if (buildCount > 2)
        {
            int BLEFT = (128 - bg1.width) / 2;
            bg1.setFrame(0, m_AnimationTime);
            bg1.draw(graphics, BLEFT, 108);
            int BTOP = 108 - bg1.height / 2;
            for (int j = 0; j < buildCount / 2 - 2; j++)
            {
                bg1.setFrame(0, m_AnimationTime + 3);
                bg1.draw(graphics, BLEFT, BTOP);
                BTOP -= 20;
            }
        }
        drawDetailPanel2(graphics, 59, 1, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
    }

    public final void paintPanel(Graphics graphics, boolean animated)
    {
        int top = 0;
        int left = 0;
        Block1.draw(graphics, 0, 0 - 10);
        Block1.draw(graphics, 0, 0 - 10 + Block1.height);
        Block1.drawFlipped(graphics, 0 + Block1.width, 0 - 10);
        Block1.drawFlipped(graphics, 0 + Block1.width, 0 - 10 + Block1.height);

        int top2 = 0;
        if (animated)
            top2 = top - 5 * colour_font.getLineHeight();
        int BLEFT = 64 - bg1.width / 2;
        int BTOP = 160 - bg1.height - 12;
        if (animated)
            BTOP -= 5 * colour_font.getLineHeight();
        if (animated)
            BTOP -= 5 * colour_font.getLineHeight();
        bg1.draw(graphics, BLEFT, BTOP);
        drawBirds(graphics, left, top2);
        // Each case draws its panel and returns. An unknown phase is only logged.
        switch (phase)
        {
            case 6:
            case 44:
                drawDetailPanel2(graphics, 66, 1, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 7:
                drawDetailPanel2(graphics, 64, 1, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 10:
                drawDetailPanel2(graphics, 55, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 12:
            case 34:
            case 36:
            case 37:
                drawDetailPanel2(graphics, 68, 3, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 17:
                drawDetailPanel2(graphics, 67, 1, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 20:
                drawDetailPanel2(graphics, 65, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            case 23:
                drawDetailPanel2(graphics, 54, 2, false, m_currentgPos, m_currentgCol, m_propertyOwner[m_currentgPos][m_currentgCol], false);
                return;
            default:
                log("unknown state ==" + phase);
                return;
        }
    }
}
