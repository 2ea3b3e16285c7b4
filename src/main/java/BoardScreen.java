import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen
{
	public boolean dialogOpen = false;
	public final void initGame(short mode)
	{
		short i;
		short x;
		short y;
		cardNumber = 0;
		difficulty = 0;
		humanPlayer = 0;
		finished2 = false;
		offsetX = 0;
		doubleCount = 0;
		allocateArrays();
		this.mode = mode;
		currentPlayer2 = 0;
		birdCount = 8;
		currentRent = 8;
		cloudCount = 4;
		autoPlay = true;
		baseIncome = 1500;
		currentPlayer = 1;
		count = 0;
		currentValue = 79;
		elapsedTime = 0L;
		carCount = 0;
		inJail = false;
		hasBuilt = false;
		firstRoundPending = false;
		cardPending = false;
		phase = 13;
		fillRandom(birdFrame, 6);
		fillWith(barMax, 2550);
		fillRandom(barValue, 2550);
		fillRandom(frameIndex2, 2);
		fillWith(values, 15000);
		fillIndices(levels);

		// Every demand track starts at level 2, and each later step is built from the one before
		// it, so steps must be filled in ascending order; levels stay within 0..4 to index
		// LEVEL_PRICES.
		for(short type = 0; type < 7; type++)
		{
			cityRoutes[type][0] = 2;
			for(short step = 1; step < 70; step++)
				updateDemand(type, step);
		}

		for(y = 0; y < 6; y++)
			for(x = 0; x < 5; x++)
			{
				ownerGrid[y][x] = -1;
				if(y == 5 && x == 4)
					ownerGrid[y][x] = 5;
			}

		// Cells are numbered row * 5 + column, e.g. cell 13 is row 2, column 3; starting
		// properties are drawn again until they land on a square that is neither railroad nor
		// utility.
		for(i = 0; i < 4; i++)
		{
			short cell;
			do
				cell = (short) findFreeCell();
			while(isPropertySquare(cell / 5, cell % 5));
			ownerGrid[cell / 5][cell % 5] = i;
			log("Player " + i + " starting property=" + cell / 5 + "," + cell % 5 + " = " + i);
		}

		cursor = findFreeCell();
		for(y = 0; y < 6; y++)
			for(x = 0; x < 5; x++)
			{
				rentGrid[y][x] = (short) 2;
				// Cell types: -1 for ordinary squares until bought, 10 for utilities, 11 for
				// railroads.
				if(!isPropertySquare(y, x))
					cellValues[y][x] = (short) -1;
				else if(isUtility(y, x))
					cellValues[y][x] = 10;
				else
					cellValues[y][x] = 11;
				buildingLevel[y][x] = -1;
				buildingStage[y][x] = -1;
			}

		boardRow = 2;
		boardCol = 2;
		initClouds();

		if(mode == -1)
		{
			game.reset();
			finished = true;
			switch(difficulty)
			{
			case 0:
				if(currentPlayer2 == 0)
				{
					if(hasPartnerMode)
					{
						cardIndex = 0;
						if(finished2)
							changeGameState((short) 11);
						else
							changeGameState((short) 32);
					} else
					{
						changeGameState((short) 5);
					}
				} else if(diceValue == 103)
					changeGameState((short) 3);
				if(hasPartnerMode && humanPlayer == currentPlayer2 - 1)
				{
					changeGameState((short) 21);
					break;
				}
				if(finished2)
					changeGameState((short) 3);
				else
					changeGameState((short) 2);
				break;

			case 1:
				if(hasPartnerMode && humanPlayer == currentPlayer2)
					changeGameState((short) 22);
				else
					changeGameState((short) 5);
				break;

			case 2:
				if(hasPartnerMode && humanPlayer == currentPlayer2)
					changeGameState((short) 23);
				else
					changeGameState((short) 8);
				break;

			case 3:
				if(hasPartnerMode && humanPlayer == currentPlayer2)
					changeGameState((short) 33);
				else
					changeGameState((short) 12);
				break;
			}
		} else
		{
			finished = true;
			if(hasPartnerMode && currentPlayer2 == humanPlayer)
			{
				cardIndex = 0;
				changeGameState((short) 32);
			} else
			{
				changeGameState((short) 1);
			}
		}
	}

	public final boolean isPlayerActive(int i)
	{
		// A negative balance marks a player as out.
		if(values[i] >= 0)
			return true;
		else
			return false;
	}

	public final boolean isSpecialSquare()
	{
		switch(phase)
		{
		case 3:
		case 4:
		case 6:
		case 7:
		case 9:
		case 10:
		case 16:
		case 17:
		case 20:
		case 25:
		case 44:
			return true;
		}
		return false;
	}

	public final boolean isPropertySquare(int i, int j)
	{
		if(isRailroad(i, j) || isUtility(i, j))
			return true;
		else
			return false;
	}

	public final boolean isRailroad(int i, int j)
	{
		// Railroads occupy row 5, columns 0 to 3.
		if(i == 5 && j < 4)
			return true;
		else
			return false;
	}

	public final boolean isUtility(int i, int j)
	{
		// Utilities occupy row 2, columns 1 to 3.
		if(i == 2 && (j % 5 >= 1 && j % 5 <= 3))
			return true;
		else
			return false;
	}

	public final short computeProduction(int i)
	{
		short s = 0;
		int j = 0;
		do
		{
			if(j >= 6)
				break;
			for(int k = 0; k < 5; k++)
				if(cellValues[j][k] == i)
				{
					// Output is 100 units per level above -1, so a cell at level -1 produces
					// nothing; callers that later read claimedGrid depend on this reset.
					claimedGrid[j][k] = (short) ((1 + buildingLevel[j][k]) * 100);
					s += (1 + buildingLevel[j][k]) * 100;
				}

			j++;
		} while(true);
		return s;
	}

	public final int totalProduction(int i)
	{
		int j = 0;
		for(int k = 0; k < 6; k++)
		{
			for(int l = 0; l < 5; l++)
				if(cellValues[k][l] == i)
					j += claimedGrid[k][l];

		}

		return j;
	}

	// Sells each goods type to the cheapest producers first, then pays utility and railroad income.
	public final void distributeRevenue()
	{
		for(int i = 0; i < 6; i++)
		{
			for(int j = 0; j < 5; j++)
			{
				claimedGrid[i][j] = 0;
				bonusGrid[i][j] = 0;
				lastIncome[i][j] = 0;
			}

		}

		for(int k = 0; k < 7; k++)
		{
			short s = computeProduction(k);
			// Buyers for a goods type are baseIncome scaled by the current demand level's
			// percentage, e.g. 1500 * 15 / 100 = 225 at level 2.
			short s1 = (short) (baseIncome * LEVEL_PRICES[cityRoutes[k][currentPlayer2]] / 100);
			log("Item " + k + "Producers = " + s + " Consumers = " + s1 + " Demand is " + LEVEL_PRICES[cityRoutes[k][currentPlayer2]]);
			while(s > 0 && s1 > 0) 
			{
				// propertyValue stays within 2..99 once set, so 100 marks that no producer with
				// stock is left.
				short s2 = 100;
				int l = -1;
				int i1 = -1;
				for(int j1 = 0; j1 < 6; j1++)
				{
					for(int k1 = 0; k1 < 5; k1++)
						if(cellValues[j1][k1] == k && claimedGrid[j1][k1] > 0 && propertyValue[j1][k1] < s2)
						{
							s2 = propertyValue[j1][k1];
							l = j1;
							i1 = k1;
						}

				}

				if(l != -1 && i1 != -1 && s2 != 100)
				{
					// A producer sells at most what buyers still want; its stock is then zeroed so
					// the next pass picks the next cheapest producer.
					if(s1 < claimedGrid[l][i1])
						claimedGrid[l][i1] = s1;
					// Revenue is units times unit price, e.g. 200 units at 40 give 8000; a
					// monopoly raises that to 12000 and building affinity multiplies it by 1.1 or
					// 1.25.
					int l1 = claimedGrid[l][i1] * s2;
					if(allCellsMatch(colorGrid[i1][l], ownerGrid[l][i1]))
					{
						l1 = l1 * 3 / 2;
						log("  Player " + ownerGrid[l][i1] + " has monopoly! New Amount = " + l1);
					}
					if(buildingStage[l][i1] == LAYOUT_TYPES[l][i1])
						if(buildingStage[l][i1] == 1)
						{
							l1 = l1 * 11 / 10;
							log("  Player " + ownerGrid[l][i1] + " building affinity: New Amount = " + l1);
						} else
						if(buildingStage[l][i1] == 2)
						{
							l1 = l1 * 5 / 4;
							log("  Player " + ownerGrid[l][i1] + " building affinity: New Amount = " + l1);
						}
					s1 -= claimedGrid[l][i1];
					bonusGrid[l][i1] += claimedGrid[l][i1];
					log("  Consumers decrease by " + claimedGrid[l][i1] + " at " + l + "," + i1);
					claimedGrid[l][i1] -= claimedGrid[l][i1];
					// Players with a negative balance earn nothing, though their stock still
					// counts as sold.
					if(isPlayerActive(ownerGrid[l][i1]))
					{
						if(cardPending && ownerGrid[l][i1] == activePlayer && eventTable[awardIndex][1] == k)
						{
							log("AWARD BONUS of " + eventTable[awardIndex][2] + " pct revenue applied to " + l1 + ".");
							// The award adds a percentage, e.g. 20 turns 8000 into 9600.
							l1 = ((100 + eventTable[awardIndex][2]) * l1) / 100;
							log("AWARD AMOUNT is now " + l1 + ".");
						}
						values[ownerGrid[l][i1]] += l1;
						log("  Deposited to bank " + l1);
						cityLayoutA[ownerGrid[l][i1]][currentPlayer2] += l1;
						log("  Adjusted Income History to be " + l1);
						lastIncome[l][i1] = l1;
					}
				} else
				{
					s = 0;
				}
			}
		}
		int l2 = 0;
		label0:
		do
		{
			for(int i2 = 0; i2 < 6; i2++)
			{
				for(int j2 = 0; j2 < 5; j2++)
				{
					if(ownerGrid[i2][j2] != -1)
						if(isUtility(i2, j2))
						{
							// countOwned must return 1 to 4 here, since the result minus one
							// indexes the four-entry step table.
							l2 = debtSteps[countOwned(15658734, ownerGrid[i2][j2]) - 1];
							if(isPlayerActive(ownerGrid[i2][j2]))
							{
								log("Player " + ownerGrid[i2][j2] + " gets " + l2 + " from utilities.");
								if(cardPending && ownerGrid[i2][j2] == activePlayer && eventTable[awardIndex][1] == 7)
								{
									log("UTILITY AWARD BONUS of " + eventTable[awardIndex][2] + " pct revenue applied to " + l2 + ".");
									l2 = ((100 + eventTable[awardIndex][2]) * l2) / 100;
									log("UTILITY AWARD AMOUNT is now " + l2 + ".");
								}
								values[ownerGrid[i2][j2]] += l2;
								cityLayoutA[ownerGrid[i2][j2]][currentPlayer2] += l2;
								lastIncome[i2][j2] = l2;
							}
						} else
						if(isRailroad(i2, j2) && ownerGrid[i2][j2] != -1)
						{
							// Railroad income grows with the number owned, e.g. two railroads at a
							// base income of 1500 give 10 * (25 * 1500 / 100) = 3750.
							l2 = 10 * (fineSteps[countOwned(15724527, ownerGrid[i2][j2]) - 1] * baseIncome / 100);
							if(isPlayerActive(ownerGrid[i2][j2]))
							{
								if(cardPending && ownerGrid[i2][j2] == activePlayer && eventTable[awardIndex][1] == 8)
								{
									log("RAILROAD AWARD BONUS of " + eventTable[awardIndex][2] + " pct revenue applied to " + l2 + ".");
									l2 = ((100 + eventTable[awardIndex][2]) * l2) / 100;
									log("RAILROAD AWARD AMOUNT is now " + l2 + ".");
								}
								values[ownerGrid[i2][j2]] += l2;
								cityLayoutA[ownerGrid[i2][j2]][currentPlayer2] += l2;
								lastIncome[i2][j2] = l2;
								log("Player " + ownerGrid[i2][j2] + " gets " + l2 + " from railroads.");
							}
						}
				}

			}

			break label0;
		} while(true);
	}

	// Scales each cell's last income to a rating from 1 to 8 relative to the best cell.
	public final void computeRatings()
	{
		// Starting at 1 keeps the division below from dividing by zero when no cell earned
		// anything.
		int i = 1;
		for(int j = 0; j < 6; j++)
		{
			for(int k = 0; k < 5; k++)
				if(cellValues[j][k] != -1 && lastIncome[j][k] > i)
					i = lastIncome[j][k];

		}

		for(int l = 0; l < 6; l++)
		{
			for(int i1 = 0; i1 < 5; i1++)
				if(cellValues[l][i1] != -1 && lastIncome[l][i1] > 0)
				{
					// For example, a best cell earning 4000 and this cell 1000 give 8 * 1000 /
					// 4000 = 2; a rating that rounds to 0 is raised to 1, and cells with no income
					// keep their previous rating.
					rentGrid[l][i1] = (short) ((8 * lastIncome[l][i1]) / i);
					if(rentGrid[l][i1] < 1)
						rentGrid[l][i1] = 1;
				}

		}

	}

	public final void payUpkeep()
	{
		for(int i = 0; i < 6; i++)
		{
			for(int j = 0; j < 5; j++)
				if(cellValues[i][j] != -1)
				{
					lastUpkeep[i][j] = 0;
					// Railroad and utility squares pay no upkeep.
					if(!isPropertySquare(i, j))
					{
						short s = upkeepCost(buildingLevel[i][j], buildingStage[i][j]);
						log("Player " + ownerGrid[i][j] + " upkeep costs " + s + " on " + i + "," + j);
						if(isPlayerActive(ownerGrid[i][j]))
						{
							values[ownerGrid[i][j]] -= s;
							cityLayoutB[ownerGrid[i][j]][currentPlayer2] += s;
							lastUpkeep[i][j] = s;
						}
					}
				}

		}

	}

	// Moves the demand level of a goods type one step from the previous step; moving away from the middle level is less likely.
	public final void updateDemand(int type, int step)
	{
		int roll = randomInt(100);
		// At level 2, rolls below 35 lower the level and rolls from 35 to 74 raise it. Each level
		// further from 2 shrinks the chance of moving outward by 10 points, and levels 0 and 4
		// stay put on those rolls. Rolls of 75 or more leave this step unwritten.
		if(cityRoutes[type][step - 1] == 2)
		{
			if(roll < 35)
				cityRoutes[type][step] = 1;
			else
			if(roll < 75)
				cityRoutes[type][step] = 3;
		} else
		if(cityRoutes[type][step - 1] < 2)
		{
			if(roll < 35 - 10 * (2 - cityRoutes[type][step - 1]))
			{
				if(cityRoutes[type][step - 1] > 0)
					cityRoutes[type][step] = (short) (cityRoutes[type][step - 1] - 1);
			} else
			if(roll < 75)
				cityRoutes[type][step] = (short) (cityRoutes[type][step - 1] + 1);
		} else
		if(roll < 35 - 10 * (cityRoutes[type][step - 1] - 2))
		{
			if(cityRoutes[type][step - 1] < 4)
				cityRoutes[type][step] = (short) (cityRoutes[type][step - 1] + 1);
		} else
		if(roll < 75)
			cityRoutes[type][step] = (short) (cityRoutes[type][step - 1] - 1);
	}

	public final short upkeepCost(int i, int j)
	{
		return (short) (1000 * (1 + i + j));
	}

	/**
	 * For example, level 1 and stage 2 cost 5000 * 4 = 20000.
	 */
	public final int buildCost(int i, int j)
	{
		return 5000 * (1 + i + j);
	}

	public final void buyProperty(int i, int j, int k, short s, short s1, short s2)
	{
		int l = buildCost(s1, s2);
		log("Player " + i + " costs " + l);
		if(isPlayerActive(i))
		{
			values[i] -= l;
			cityLayoutB[i][currentPlayer2] += l;
			cellValues[j][k] = s;
			buildingLevel[j][k] = s1;
			buildingStage[j][k] = s2;
			propertyValue[j][k] = 79;
		}
	}

	public final boolean ownsAllOfType(int i, int j)
	{
		// Returns true as well when no ordinary cell has this type.
		boolean flag = true;
		for(int k = 0; k < 6; k++)
		{
			for(int l = 0; l < 5; l++)
				if(cellValues[k][l] == j && !isPropertySquare(k, l) && ownerGrid[k][l] != i)
					flag = false;

		}

		return flag;
	}

	public final void updatePropertyValues(int i)
	{
		// One roll applies to all of this player's cells this turn. With a monopoly, rolls above
		// 50 jump straight to 99. Otherwise rolls below 35 lower the value down to a floor of 2,
		// and rolls from 35 to 74 raise it up to a cap of 99.
		int j = randomInt(100);
		for(int k = 0; k < 6; k++)
		{
			for(int l = 0; l < 5; l++)
			{
				if(ownerGrid[k][l] != i || cellValues[k][l] == -1 || isPropertySquare(k, l))
					continue;
				short s = propertyValue[k][l];
				if(ownsAllOfType(i, cellValues[k][l]))
				{
					log("Player " + i + " has monopoly on " + cellValues[k][l]);
					if(j > 50)
						s = 99;
					else
					if(s < 99)
						s++;
				} else
				if(j < 35)
				{
					if(s > 2)
						s--;
				} else
				if(j < 75 && s < 99)
					s++;
				log("Owner " + i + ": " + k + "," + l + " is moving from " + propertyValue[k][l] + " to " + s);
				propertyValue[k][l] = s;
			}

		}

	}

	// Picks a random goods type from 1 to 6 that no owned cell produces yet.
	public final short pickRandomType()
	{
		boolean flag = false;
		int i = randomInt(6) + 1;
		while(!flag) 
		{
			flag = true;
			for(int j = 0; j < 6; j++)
			{
				for(int k = 0; k < 5; k++)
				{
					if(ownerGrid[j][k] != -1 && cellValues[j][k] == i)
					{
						log("Found a type " + i);
						flag = false;
					}
				}

			}

			if(!flag)
			{
				i = randomInt(6) + 1;
				log("Trying " + i);
			}
		}
		return (short) i;
	}

	public final int countMatchingColors(int i)
	{
		int j = 0;
		for(int k = 0; k < COLOR_PALETTE.length; k++)
			if(allCellsMatch(COLOR_PALETTE[k], i))
				j++;

		return j;
	}

	public final void shuffleDeck()
	{
		// Makes 16 swaps, so each of the four slots is swapped with a random slot four times.
		for(int i = 0; i < 16; i++)
		{
			short s = levels[i % 4];
			int j = randomInt(4);
			levels[i % 4] = levels[j];
			levels[j] = s;
		}

	}

	public final int getPieceColor(int i)
	{
		return pieceColors[colorIndex[i]];
	}

	// Fills a rectangle with a vertical gradient from the first colour to the second, optionally inside a double frame.
	public static final void drawGradient(Graphics g, int i, int j, int k, int l, int i1, int j1, boolean flag)
	{
		// Splits both packed RGB colours into channels; the deltas let each 2-pixel band move
		// linearly from the first colour towards the second.
		int k1 = (i >> 16) % 256;
		int l1 = (i >> 8) % 256;
		int i2 = i % 256;
		int j2 = ((j >> 16) % 256) - k1;
		int k2 = ((j >> 8) % 256) - l1;
		int l2 = (j % 256) - i2;
		if(flag)
		{
			// The frame uses whichever packed colour value is larger. The fill area then shrinks
			// by 2 pixels on each side to sit inside the two rectangles.
			if(i > j)
				g.setColor(i);
			else
				g.setColor(j);
			g.drawRect(k, l, i1 - 1, j1 - 1);
			g.drawRect(k + 1, l + 1, i1 - 2 - 1, j1 - 2 - 1);
			k += 2;
			l += 2;
			i1 -= 4;
			j1 -= 4;
		}
		int i3;
		for(i3 = 0; i3 < j1; i3 += 2)
		{
			int j3 = i + ((i3 * j2) / j1 << 16) + ((i3 * k2) / j1 << 8) + (i3 * l2) / j1;
			g.setColor(j3);
			g.fillRect(k, l + i3, i1, 2);
		}

		if(j1 % 2 == 1)
			g.fillRect(k, l + i3, i1, 1);
	}

	public final void drawArrows(Graphics g, int i, int j, int k)
	{
		if(i >= 3)
		{
			return;
		} else
		{
			// An argument of 0..2 draws 1..3 arrows, 8 pixels apart and centred on j, e.g. two
			// arrows start at j - 8; 3 or more draws nothing.
			i++;
			int l = j - (i * 8) / 2;
			arrowSprite.setFrame(8, 0);
			for(int i1 = 0; i1 < i; i1++)
			{
				arrowSprite.draw(g, l, k);
				l += 8;
			}

			return;
		}
	}

	public final void drawScore()
	{
		int i = font.measureString("00000");
		// The box is as wide as five digits and centred within 128 pixels.
		int j = (128 - i) / 2;
		int k = 160 - 4 * font.getLineHeight() - 6;
		int l = font.getLineHeight() + font.getLineHeight() / 2;
		final int fontColor =  2;
		String s = "" + currentValue;
		hud.setup(s, j, k, i, l, fontColor, 1);
	}

	public boolean paused;
	public int cardNumber;
	public boolean finished;
	public int difficulty;
	public Controller game;
	public BitmapFont font;
	public Board board;
	public Random random;
	public TextBox hud;
	public boolean finished2 = false;
	public Sprite arrowSprite = new Sprite("arrows", 9, 1);
	public Sprite pieceIcons;
	public Sprite smallPieceIcons = new Sprite("piecessmall", 6, 1);
	public Sprite cloudSprite;
	public Sprite bgOverlay;
	public Image backgroundImage;
	public Sprite carSprite;
	public Image backgroundImage2;
	public Sprite bgGroundSprite;
	public short mode;
	public short phase;
	public short cardIndex;
	public short boardRow;
	public short boardCol;
	public short currentPlayer;
	public short count;
	public short currentValue;
	public static short currentPlayer2;
	public short diceValue;
	public short baseIncome;
	public int activePlayer;
	public int awardIndex;
	public static boolean hasPartnerMode;
	public static int humanPlayer;
	public boolean autoPlay;
	public boolean inJail;
	public boolean hasBuilt;
	public boolean firstRoundPending;
	public boolean cardPending;
	public int values[];
	public short colorIndex[];
	public short levels[];
	public int cursor;
	public int cityRoutes[][];
	public int cityLayoutA[][];
	public int cityLayoutB[][];
	public short cellValues[][];
	public short buildingLevel[][];
	public short buildingStage[][];
	public short propertyValue[][];
	public short ownerGrid[][];
	public short rentGrid[][];
	public short bonusGrid[][];
	public int lastIncome[][];
	public int lastUpkeep[][];
	public long elapsedTime;
	public short claimedGrid[][];
	public int currentRent;
	public int frameIndex2[];
	public int barValue[];
	public int barMax[];
	public int cloudCount;
	public int birdCount;
	public int birdFrame[];
	public int carCount;
	public static final short[] LEVEL_PRICES = { 
		5, 10, 15, 20, 30
	};
	public static final short[] fineSteps = { 
		10, 25, 50, 100 
	};
	public static final short[] debtSteps = {
		2500, 5000, 10000, 15000
	};
	public static final int COLOR_PALETTE[] = { 
		14680101, 16446212, 45147, 11360305, 15899138, 15658734, 682162, 9228282, 13578372, 15724527
	};
	public static final int LAYOUT_TYPES[][] = { { 
		1, 1, 1, 1, 2, 3
	}, {
		1, 1, 3, 1, 2, 3
	}, {
		1, 1, 3, 1, 2, 3
	}, {
		1, 1, 3, 2, 2, 3
	}, {
		0, 0, 0, 0, 0, 3
	} };
	public static final int pieceColors[] = {
		109, 110, 111, 112, 113, 114
	};
	public int offsetX;
	public int doubleCount;

}
