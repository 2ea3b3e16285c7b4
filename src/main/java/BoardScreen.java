import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board screen state. render draws by phase, and the on... handlers take key codes, where 5 and 14
 * both act as confirm, and move between phases through changeGameState.
 * <p>
 * Board screen state and key routing. `phase` selects the handler, and every `changeGameState`
 * argument is another `phase` value handled in `handleKey`, `advanceIfReady` or `updateTimers`.
 * <p>
 * Draws the board view, the build timer screen and the info panel at fixed screen pixels. The
 * board is an isometric 5x5 grid plus four outer squares, which are kept as row 5.
 * <p>
 * Main game screen: draws the board, the status bar, the menus and the card,
 * deck and statistics panels.
 * <p>
 * Draws the board's side panels and the ambient clouds, flyers and birds, picks the leading player
 * and decides when the game ends. All coordinates assume a fixed 128 by 160 pixel screen.
 */
public final class BoardScreen {
	/**
	 * Set by the second key sequence in handleKey. While it is true, onMenuInput steps cardNumber
	 * through the card list and replays rollAndMove, rollAndMove skips its game-over check and
	 * draws the card at cardNumber instead of a random one, and drawHeader2 prints the card number
	 * on the card screen.
	 */
	public boolean dialogOpen = false;
	/**
	 * Starts a new game: resets counters and flags, allocates fresh arrays, rolls the demand table
	 * for every step, gives each player one starting street, picks the first cell to auction and
	 * then chooses the first state. mode -1 picks that state from difficulty; any other mode
	 * starts with the welcome pages when showTutorial is set and round equals humanPlayer, or with
	 * state 1 otherwise.
	 */
	public final void initGame(short mode)
	{
		short i;
		short x;
		short y;
		cardNumber = 0;
		difficulty = 0;
		humanPlayer = 0;
		finished2 = false;
		humanRank = 0;
		lastResultRound = 0;
		// Must run before the fills below, which write into the arrays it creates; the new arrays
		// also drop the values of any previous game.
		allocateArrays();
		// The parameter is copied into the field of the same name, which isGameOver,
		// sortPlayersByBank, selectBest and the standings screens read.
		this.mode = mode;
		round = 0;
		// The ambient counts are set here because initClouds, initFlyers and initBirds below loop
		// up to them.
		birdCount = 8;
		flyerCount = 8;
		cloudCount = 4;
		autoPlay = true;
		// baseIncome scales market demand: a goods type at demand level 2 (15 percent) starts with
		// 1500 * 15 / 100 = 225 units to sell. Each auctioned cell adds 50 to it in onBidInput,
		// and railroad income is a percentage of it.
		baseIncome = 1500;
		buildType = 1;
		buildLevel = 0;
		// 79 is also the price buyProperty gives a newly built cell, so the price editor starts
		// from the same value.
		editedPrice = 79;
		elapsedTime = 0L;
		viewMode = 0;
		inJail = false;
		hasBuilt = false;
		firstRoundPending = false;
		cardPending = false;
		// Phase starts at the loading state 13, so the changeGameState call at the end sees a move
		// out of loading; isBoardViewState(13) is true, so a board-view target is entered without
		// another load.
		phase = 13;
		// Each bird gets a random row 0..5, used as the second setFrame argument in drawBirds.
		fillRandom(birdFrame, 6);
		// Every confetti piece lasts 2550 ms, and the random times from 0 to 2549 below make the
		// pieces start at different heights of their fall.
		fillWith(confettiDuration, 2550);
		fillRandom(confettiTime, 2550);
		fillRandom(flyerVariants, 2);
		// Every player starts with 15000; isPlayerActive treats any cash of 0 or more as still in
		// the game.
		fillWith(cash, 15000);
		// turnOrder starts as 0, 1, 2, 3; shuffleTurnOrder and drawSummary reorder it later, and
		// slot lookups go through it.
		fillIndices(turnOrder);

		// The demand table is rolled for all 70 steps up front. Each goods type starts at level 2
		// and updateDemand derives step n from step n - 1, so later rounds only read by index;
		// rollAndMove sends round from 70 back to 35, replaying the second half.
		for(short type = 0; type < 7; type++)
		{
			demandLevels[type][0] = 2;
			for(short step = 1; step < 70; step++)
				updateDemand(type, step);
		}

		// Every cell starts free (-1). (5, 4) is not a square: it gets 5, a value no player index
		// takes, so findFreeCell, which looks for -1, never offers it.
		for(y = 0; y < 6; y++)
			for(x = 0; x < 5; x++)
			{
				ownerGrid[y][x] = -1;
				if(y == 5 && x == 4)
					ownerGrid[y][x] = 5;
			}

		// Each of the four players receives one random free cell that is not a railroad or
		// utility; the do-while redraws until findFreeCell lands on a street. A cell number
		// decodes as row cell / 5 and column cell % 5.
		for(i = 0; i < 4; i++)
		{
			short cell;
			do
				cell = (short) findFreeCell();
			while(isRailroadOrUtility(cell / 5, cell % 5));
			ownerGrid[cell / 5][cell % 5] = i;
			log("Player " + i + " starting property=" + cell / 5 + "," + cell % 5 + " = " + i);
		}

		// The first cell to auction; onBidInput awards ownerGrid[cursor / 5][cursor % 5].
		// findFreeCell returns -1 once the board is full, which isGameOver treats as the end in
		// modes 0 and 2.
		cursor = findFreeCell();
		// Per-cell setup: every rating starts at 2, streets get cellTypes -1 (nothing built),
		// utilities 10 and railroads 11. changeGameState later turns 10 and 11 into building
		// sprite indexes 7 to 10, and (5, 4), being neither, stays -1.
		for(y = 0; y < 6; y++)
			for(x = 0; x < 5; x++)
			{
				ratingGrid[y][x] = 2;
				if(!isRailroadOrUtility(y, x))
					cellTypes[y][x] = -1;
				else if(isUtility(y, x))
					cellTypes[y][x] = 10;
				else
					cellTypes[y][x] = 11;
				// -1 in buildingLevel and buildingStage marks an unbuilt cell; paintBoard tests
				// buildingLevel for -1 to choose between a ground marker and a building sprite.
				buildingLevel[y][x] = -1;
				buildingStage[y][x] = -1;
			}

		// The board cursor starts on the centre cell (2, 2).
		boardRow = 2;
		boardCol = 2;
		// These need cloudCount, flyerCount and birdCount from above and the arrays from
		// allocateArrays.
		initClouds();
		initFlyers();
		initBirds();

		// mode -1 takes the state from difficulty, which records the part of the turn; difficulty
		// and round were both set to 0 earlier in this method.
		if(mode == -1)
		{
			game.reset();
			finished = true;
			switch(difficulty)
			{
			// Case 0 chooses between the welcome pages (32, or 11 when finished2 is set) and the
			// auction states 3 or 2. Several changeGameState calls can run in a row here; each
			// runs its own setup, and the last one leaves phase at its state.
			case 0:
				if(round == 0)
				{
					if(showTutorial)
					{
						cardIndex = 0;
						if(finished2)
							changeGameState((short) 11);
						else
							changeGameState((short) 32);
					}
				} else if(auctionView == 103)
					changeGameState((short) 3);
				// With round 0 this compares humanPlayer with -1.
				if(showTutorial && humanPlayer == round - 1)
				{
					changeGameState((short) 21);
					break;
				}
				if(finished2)
					changeGameState((short) 3);
				else
					changeGameState((short) 2);
				break;

			// Cases 1 to 3 give the tutorial page state (22, 23 or 33) when showTutorial is set
			// and round equals humanPlayer, otherwise 5, 8 or 12.
			case 1:
				if(showTutorial && humanPlayer == round)
					changeGameState((short) 22);
				else
					changeGameState((short) 5);
				break;

			case 2:
				if(showTutorial && humanPlayer == round)
					changeGameState((short) 23);
				else
					changeGameState((short) 8);
				break;

			case 3:
				if(showTutorial && humanPlayer == round)
					changeGameState((short) 33);
				else
					changeGameState((short) 12);
				break;
			}
		} else
		{
			// finished is set true in both branches; entering state 15 or 19 sets it back to
			// false.
			finished = true;
			if(showTutorial && round == humanPlayer)
			{
				cardIndex = 0;
				changeGameState((short) 32);
			} else
			{
				// State 1 shows the board while updateTimers runs the marker animation; when its
				// actionTimer runs out, dispatchNextState passes key 5 to onMenuInput.
				changeGameState((short) 1);
			}
		}
	}

	/**
	 * Cash of 0 counts as active, so only a negative amount puts a player out. rollAndMove pins
	 * out players at -1000000000 so they stay negative.
	 */
	public final boolean isPlayerActive(int player)
	{
		return cash[player] >= 0;
	}

	/**
	 * Phases in which the board cursor is drawn; paintBoard and drawDetailPanel check this before
	 * reading the cell under boardRow and boardCol.
	 */
	public final boolean isCursorPhase()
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

	public final boolean isRailroadOrUtility(int row, int col)
	{
		return isRailroad(row, col) || isUtility(row, col);
	}

	/**
	 * Railroads are the four outer squares, row 5 columns 0 to 3; (5, 4) is excluded by col < 4.
	 */
	public final boolean isRailroad(int row, int col)
	{
		return row == 5 && col < 4;
	}

	/**
	 * Utilities are the three middle cells of row 2: (2, 1), (2, 2) and (2, 3). For board columns
	 * 0 to 4, col % 5 equals col.
	 */
	public final boolean isUtility(int row, int col)
	{
		return row == 2 && (col % 5 >= 1 && col % 5 <= 3);
	}

	/**
	 * Writes the output of every cell of the given goods type into claimedGrid and returns the
	 * sum: a cell makes (1 + buildingLevel) * 100 units, so levels 0 to 2 give 100 to 300.
	 * Example: two type 3 cells at levels 0 and 2 give 100 + 300 = 400. Cells of other types keep
	 * whatever claimedGrid held, which is why callers clear the grid before calling it for all
	 * seven types.
	 */
	public final short computeProduction(int type)
	{
		short total = 0;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] == type)
				{
					claimedGrid[row][col] = (short) ((1 + buildingLevel[row][col]) * 100);
					total += (1 + buildingLevel[row][col]) * 100;
				}

		}
		return total;
	}

	/**
	 * Sums claimedGrid over cells of the type without recomputing it, so it reflects the last
	 * computeProduction or distributeRevenue pass; drawInfoPanel recomputes first and divides a
	 * cell's share by this total.
	 */
	public final int totalProduction(int type)
	{
		int total = 0;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] == type)
					total += claimedGrid[row][col];

		}

		return total;
	}

	// Sells each goods type to the cheapest producers first, then pays utility and railroad income.
	public final void distributeRevenue()
	{
		// Clears three per-cell grids for the whole board. During the pass claimedGrid holds stock
		// left to sell, bonusGrid collects units sold (drawProductionBars reads it) and lastIncome
		// the money paid (computeRatings and viewMode 3 read it).
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
			{
				claimedGrid[row][col] = 0;
				bonusGrid[row][col] = 0;
				lastIncome[row][col] = 0;
			}

		}

		for(int type = 0; type < 7; type++)
		{
			// supply only gates the loop; the pass for a type ends when demand is used up or no
			// cell of the type has stock left, at which point supply is set to 0.
			short supply = computeProduction(type);
			// Demand in units is a percentage of baseIncome taken from this round's demand level.
			// Example: baseIncome 1500 at level 3 (20 percent) gives 300 units.
			short demand = (short) (baseIncome * LEVEL_PRICES[demandLevels[type][round]] / 100);
			log("Item " + type + "Producers = " + supply + " Consumers = " + demand + " Demand is " + LEVEL_PRICES[demandLevels[type][round]]);
			while(supply > 0 && demand > 0) 
			{
				// priceGrid stays within 2..99 once set, so 100 marks that no producer with
				// stock is left.
				short price = 100;
				int sellerRow = -1;
				int sellerCol = -1;
				// Finds the cheapest cell of this type with stock left; the strict < keeps the
				// first one in row order when prices are equal.
				for(int row = 0; row < 6; row++)
				{
					for(int col = 0; col < 5; col++)
						if(cellTypes[row][col] == type && claimedGrid[row][col] > 0 && priceGrid[row][col] < price)
						{
							price = priceGrid[row][col];
							sellerRow = row;
							sellerCol = col;
						}

				}

				if(sellerRow != -1 && sellerCol != -1 && price != 100)
				{
					// A cell sells at most the demand left. Example: 225 units wanted and 300 in
					// stock sells 225, leaving demand at 0.
					if(demand < claimedGrid[sellerRow][sellerCol])
						claimedGrid[sellerRow][sellerCol] = demand;
					// Income is units times the cell's price: 225 units at price 79 give 17775.
					int income = claimedGrid[sellerRow][sellerCol] * price;
					// colorGrid is read [column][row]. Owning the whole colour group raises income
					// by half with integer division, so 17775 becomes 26662.
					if(allCellsMatch(colorGrid[sellerCol][sellerRow], ownerGrid[sellerRow][sellerCol]))
					{
						income = income * 3 / 2;
						log("  Player " + ownerGrid[sellerRow][sellerCol] + " has monopoly! New Amount = " + income);
					}
					// A build stage equal to the cell's LAYOUT_TYPES entry earns a bonus: stage 1
					// adds 10 percent and stage 2 adds 25 percent; a matching stage of 0 earns
					// nothing.
					if(buildingStage[sellerRow][sellerCol] == LAYOUT_TYPES[sellerCol][sellerRow])
						if(buildingStage[sellerRow][sellerCol] == 1)
						{
							income = income * 11 / 10;
							log("  Player " + ownerGrid[sellerRow][sellerCol] + " building affinity: New Amount = " + income);
						} else
						if(buildingStage[sellerRow][sellerCol] == 2)
						{
							income = income * 5 / 4;
							log("  Player " + ownerGrid[sellerRow][sellerCol] + " building affinity: New Amount = " + income);
						}
					// The units sold leave demand and go into bonusGrid, and claimedGrid drops to
					// 0 so the next search skips this cell.
					demand -= claimedGrid[sellerRow][sellerCol];
					bonusGrid[sellerRow][sellerCol] += claimedGrid[sellerRow][sellerCol];
					log("  Consumers decrease by " + claimedGrid[sellerRow][sellerCol] + " at " + sellerRow + "," + sellerCol);
					claimedGrid[sellerRow][sellerCol] -= claimedGrid[sellerRow][sellerCol];
					// Units from a player who is out still use up demand, but no money is paid.
					if(isPlayerActive(ownerGrid[sellerRow][sellerCol]))
					{
						// The pending card bonus applies only to activePlayer's cells of the
						// card's goods type. Example: a kind 3 card at +25 percent turns 1000 into
						// 1250.
						if(cardPending && ownerGrid[sellerRow][sellerCol] == activePlayer && eventTable[eventIndex][1] == type)
						{
							log("AWARD BONUS of " + eventTable[eventIndex][2] + " pct revenue applied to " + income + ".");
							income = ((100 + eventTable[eventIndex][2]) * income) / 100;
							log("AWARD AMOUNT is now " + income + ".");
						}
						// Income goes to cash, to this round's column of incomeHistory and to
						// lastIncome for the cell.
						cash[ownerGrid[sellerRow][sellerCol]] += income;
						log("  Deposited to bank " + income);
						incomeHistory[ownerGrid[sellerRow][sellerCol]][round] += income;
						log("  Adjusted Income History to be " + income);
						lastIncome[sellerRow][sellerCol] = income;
					}
				} else
				{
					supply = 0;
				}
			}
		}
		// Second pass: each owned utility and railroad pays its owner by how many cells of that
		// kind the owner holds, whether or not anything is built.
		int payout = 0;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
			{
				if(ownerGrid[row][col] != -1)
					if(isUtility(row, col))
					{
						// 15658734 is the colorGrid value of the three utility cells, so
						// countOwned gives the owner's utilities, at least 1 because this cell
						// counts. One utility pays 2500, two pay 5000 each, three pay 10000 each.
						payout = debtSteps[countOwned(15658734, ownerGrid[row][col]) - 1];
						if(isPlayerActive(ownerGrid[row][col]))
						{
							log("Player " + ownerGrid[row][col] + " gets " + payout + " from utilities.");
							// Card kind 7 is the utility bonus.
							if(cardPending && ownerGrid[row][col] == activePlayer && eventTable[eventIndex][1] == 7)
							{
								log("UTILITY AWARD BONUS of " + eventTable[eventIndex][2] + " pct revenue applied to " + payout + ".");
								payout = ((100 + eventTable[eventIndex][2]) * payout) / 100;
								log("UTILITY AWARD AMOUNT is now " + payout + ".");
							}
							cash[ownerGrid[row][col]] += payout;
							incomeHistory[ownerGrid[row][col]][round] += payout;
							lastIncome[row][col] = payout;
						}
					} else
					if(isRailroad(row, col) && ownerGrid[row][col] != -1)
					{
						// 15724527 is the colorGrid value of the four railroad squares. Each
						// railroad pays ten times a fineSteps percentage of baseIncome: two
						// railroads with baseIncome 1500 give 10 * (25 * 1500 / 100) = 3750 each.
						payout = 10 * (fineSteps[countOwned(15724527, ownerGrid[row][col]) - 1] * baseIncome / 100);
						if(isPlayerActive(ownerGrid[row][col]))
						{
							// Card kind 8 is the railroad bonus.
							if(cardPending && ownerGrid[row][col] == activePlayer && eventTable[eventIndex][1] == 8)
							{
								log("RAILROAD AWARD BONUS of " + eventTable[eventIndex][2] + " pct revenue applied to " + payout + ".");
								payout = ((100 + eventTable[eventIndex][2]) * payout) / 100;
								log("RAILROAD AWARD AMOUNT is now " + payout + ".");
							}
							cash[ownerGrid[row][col]] += payout;
							incomeHistory[ownerGrid[row][col]][round] += payout;
							lastIncome[row][col] = payout;
							log("Player " + ownerGrid[row][col] + " gets " + payout + " from railroads.");
						}
					}
			}

		}
	}

	// Scales each cell's last income to a rating from 1 to 8 relative to the best cell.
	public final void computeRatings()
	{
		// best starts at 1 so the division below stays defined even when no cell earned anything.
		int best = 1;
		for(int row = 0; row < 6; row++)
		{
			// cellTypes other than -1 includes railroads (11) and utilities (10), so they compete
			// for the top rating too.
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] != -1 && lastIncome[row][col] > best)
					best = lastIncome[row][col];

		}

		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] != -1 && lastIncome[row][col] > 0)
				{
					// Cells that earned nothing keep their previous rating. Example: best 10000
					// and a cell at 3000 give 8 * 3000 / 10000 = 2; the best cell gets 8, and any
					// earning cell at least 1.
					ratingGrid[row][col] = (short) ((8 * lastIncome[row][col]) / best);
					if(ratingGrid[row][col] < 1)
						ratingGrid[row][col] = 1;
				}

		}

	}

	/**
	 * Charges upkeep on each built street to its owner when active, recording it in costHistory
	 * for the round and in lastUpkeep for the cell; railroads and utilities cost nothing and show
	 * 0.
	 */
	public final void payUpkeep()
	{
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] != -1)
				{
					lastUpkeep[row][col] = 0;
					if(!isRailroadOrUtility(row, col))
					{
						// Upkeep grows with level and stage: level 1 at stage 2 costs 1000 * (1 +
						// 1 + 2) = 4000.
						short cost = upkeepCost(buildingLevel[row][col], buildingStage[row][col]);
						log("Player " + ownerGrid[row][col] + " upkeep costs " + cost + " on " + row + "," + col);
						if(isPlayerActive(ownerGrid[row][col]))
						{
							cash[ownerGrid[row][col]] -= cost;
							costHistory[ownerGrid[row][col]][round] += cost;
							lastUpkeep[row][col] = cost;
						}
					}
				}

		}

	}

	// Moves the demand level of a goods type one step from the previous step; moving away from the middle level is less likely.
	public final void updateDemand(int type, int step)
	{
		// The new step starts as a copy of the previous one, so a roll that matches no branch
		// leaves the level unchanged.
		demandLevels[type][step] = demandLevels[type][step - 1];
		int roll = randomInt(100);
		// At level 2, rolls below 35 lower the level and rolls from 35 to 74 raise it. Each level
		// further from 2 shrinks the chance of moving outward by 10 points, and levels 0 and 4
		// stay put on those rolls. Rolls of 75 or more keep the previous step's level.
		if(demandLevels[type][step - 1] == 2)
		{
			if(roll < 35)
				demandLevels[type][step] = 1;
			else
			if(roll < 75)
				demandLevels[type][step] = 3;
		} else
		if(demandLevels[type][step - 1] < 2)
		{
			// Example below 2: at level 1 rolls below 25 drop to 0 and rolls 25 to 74 rise to 2;
			// at level 0 rolls below 15 keep 0 and rolls 15 to 74 rise to 1.
			if(roll < 35 - 10 * (2 - demandLevels[type][step - 1]))
			{
				if(demandLevels[type][step - 1] > 0)
					demandLevels[type][step] = demandLevels[type][step - 1] - 1;
			} else
			if(roll < 75)
				demandLevels[type][step] = demandLevels[type][step - 1] + 1;
		} else
		if(roll < 35 - 10 * (demandLevels[type][step - 1] - 2))
		{
			// Example above 2: at level 3 rolls below 25 rise to 4 and rolls 25 to 74 fall to 2;
			// at level 4 rolls below 15 keep 4 and rolls 15 to 74 fall to 3. Levels therefore stay
			// within 0..4, the indexes of LEVEL_PRICES.
			if(demandLevels[type][step - 1] < 4)
				demandLevels[type][step] = demandLevels[type][step - 1] + 1;
		} else
		if(roll < 75)
			demandLevels[type][step] = demandLevels[type][step - 1] - 1;
	}

	/**
	 * Level and stage are 0..2 on built streets, so upkeep runs from 1000 to 5000; the result is
	 * cast to short.
	 */
	public final short upkeepCost(int level, int stage)
	{
		return (short) (1000 * (1 + level + stage));
	}

	/**
	 * Build cost is five times the upkeep: 5000 for level 0 stage 0, up to 25000 for level 2 stage
	 * 2. buildCost(0, 0) is the minimum that moveCursorChecked, onMenuKey and tryBuyProperty
	 * compare cash against.
	 */
	public final int buildCost(int level, int stage)
	{
		return 5000 * (1 + level + stage);
	}

	/**
	 * Builds on a cell for the player: charges buildCost, records it in costHistory for the round,
	 * stores type, level and stage, and sets the starting price 79. Callers check cash first; for
	 * a player who is out nothing changes beyond the log line.
	 */
	public final void buyProperty(int player, int row, int col, short type, short level, short stage)
	{
		int cost = buildCost(level, stage);
		log("Player " + player + " costs " + cost);
		if(isPlayerActive(player))
		{
			cash[player] -= cost;
			costHistory[player][round] += cost;
			cellTypes[row][col] = type;
			buildingLevel[row][col] = level;
			buildingStage[row][col] = stage;
			priceGrid[row][col] = 79;
		}
	}

	/**
	 * True when no street of the type has a different owner; railroads and utilities are left out.
	 * It is called with the type of a cell the player owns, so at least one match exists.
	 */
	public final boolean ownsAllOfType(int player, int type)
	{
		boolean ownsAll = true;
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
				if(cellTypes[row][col] == type && !isRailroadOrUtility(row, col) && ownerGrid[row][col] != player)
					ownsAll = false;

		}

		return ownsAll;
	}

	/**
	 * Computer pricing for one player: a single roll is shared by all of that player's built
	 * streets, so their prices move the same way this turn.
	 */
	public final void updatePropertyValues(int player)
	{
		int roll = randomInt(100);
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
			{
				if(ownerGrid[row][col] != player || cellTypes[row][col] == -1 || isRailroadOrUtility(row, col))
					continue;
				short value = priceGrid[row][col];
				// With the whole type owned, a roll above 50 jumps the price to the cap 99 and any
				// other roll adds 1.
				if(ownsAllOfType(player, cellTypes[row][col]))
				{
					log("Player " + player + " has monopoly on " + cellTypes[row][col]);
					if(roll > 50)
						value = 99;
					else
					if(value < 99)
						value++;
				} else
				if(roll < 35)
				{
					// Otherwise rolls below 35 cut the price by 1 down to 2, rolls 35 to 74 raise
					// it by 1 up to 99, and 75 or more leave it. Example: price 79 and roll 40
					// give 80.
					if(value > 2)
						value--;
				} else
				if(roll < 75 && value < 99)
					value++;
				log("Owner " + player + ": " + row + "," + col + " is moving from " + priceGrid[row][col] + " to " + value);
				priceGrid[row][col] = value;
			}

		}

	}

	// Picks a random goods type from 1 to 6 that no owned cell produces yet.
	public final short pickRandomType()
	{
		// unused turns false when an owned cell already holds the type, and a fresh random type is
		// tried. Railroads and utilities hold 10 and 11, so they never block types 1 to 6.
		boolean unused = false;
		int type = randomInt(6) + 1;
		while(!unused) 
		{
			unused = true;
			for(int row = 0; row < 6; row++)
			{
				for(int col = 0; col < 5; col++)
				{
					if(ownerGrid[row][col] != -1 && cellTypes[row][col] == type)
					{
						log("Found a type " + type);
						unused = false;
					}
				}

			}

			if(!unused)
			{
				type = randomInt(6) + 1;
				log("Trying " + type);
			}
		}
		return (short) type;
	}

	/**
	 * Counts the colour groups of COLOR_PALETTE the player owns completely; the list holds the
	 * utility and railroad colours too, so those full sets count. Mode 2 ranks players and picks
	 * the winner by this count.
	 */
	public final int countMatchingColors(int player)
	{
		int groups = 0;
		for(int colour = 0; colour < COLOR_PALETTE.length; colour++)
			if(allCellsMatch(COLOR_PALETTE[colour], player))
				groups++;

		return groups;
	}

	/**
	 * Sixteen swaps, four passes over the four positions, each swapping with a random position;
	 * swapping keeps turnOrder a permutation of 0..3.
	 */
	public final void shuffleTurnOrder()
	{
		for(int i = 0; i < 16; i++)
		{
			short s = turnOrder[i % 4];
			int j = randomInt(4);
			turnOrder[i % 4] = turnOrder[j];
			turnOrder[j] = s;
		}

	}

	/**
	 * tokenIndex holds 0..5, the range of TOKEN_NAME_IDS.
	 */
	public final int getTokenNameId(int player)
	{
		return TOKEN_NAME_IDS[tokenIndex[player]];
	}

	// Fills a rectangle with a vertical gradient from the first colour to the second, optionally inside a double frame.
	public static final void drawGradient(Graphics g, int from, int to, int x, int y, int width, int height, boolean framed)
	{
		// Channels are taken with % 256, which equals masking for non-negative colours.
		int fromRed = (from >> 16) % 256;
		int fromGreen = (from >> 8) % 256;
		int fromBlue = from % 256;
		int redDelta = ((to >> 16) % 256) - fromRed;
		int greenDelta = ((to >> 8) % 256) - fromGreen;
		int blueDelta = (to % 256) - fromBlue;
		// The double frame uses whichever packed colour value is larger, then the fill shrinks by
		// 2 px on each side to sit inside it.
		if(framed)
		{
			if(from > to)
				g.setColor(from);
			else
				g.setColor(to);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1);
			x += 2;
			y += 2;
			width -= 4;
			height -= 4;
		}
		int band;
		// Each 2 px band offsets every channel by band / height of its difference, truncated.
		// Example: red rising from 0 to 200 over height 20 adds 100 to red at band 10. A channel
		// that falls gives a negative offset, which the shifted additions subtract.
		for(band = 0; band < height; band += 2)
		{
			int color = from + ((band * redDelta) / height << 16) + ((band * greenDelta) / height << 8) + (band * blueDelta) / height;
			g.setColor(color);
			g.fillRect(x, y + band, width, 2);
		}

		if(height % 2 == 1)
			g.fillRect(x, y + band, width, 1);
	}

	public final void drawArrows(Graphics g, int level, int centreX, int y)
	{
		if(level >= 3)
		{
			return;
		} else
		{
			// An argument of 0..2 draws 1..3 arrows, 8 pixels apart and centred on centreX, e.g. two
			// arrows start at centreX - 8; 3 or more draws nothing.
			level++;
			int x = centreX - (level * 8) / 2;
			arrowSprite.setFrame(8, 0);
			for(int arrow = 0; arrow < level; arrow++)
			{
				arrowSprite.draw(g, x, y);
				x += 8;
			}

			return;
		}
	}

	/**
	 * Opens the hud box for editedPrice, centred and five digit-widths wide, four lines above the
	 * bottom of the 160 px screen; 2 is passed as maxChars, and onEditKey keeps the price within
	 * 0..99.
	 */
	public final void showPrice()
	{
		int width = font.measureString("00000");
		int x = (128 - width) / 2;
		int y = 160 - 4 * font.getLineHeight() - 6;
		int height = font.getLineHeight() + font.getLineHeight() / 2;
		final int maxChars =  2;
		String text = "" + editedPrice;
		hud.setup(text, x, y, width, height, maxChars, 1);
	}
	/**
	 * Index into the combined card list, community cards first and chance cards after, while
	 * dialogOpen; onMenuInput steps it with wrap over the rows of eventTable.
	 */
	public int cardNumber;
	/**
	 * changeGameState sets 0 on entering 1, 3, 11, 21, 31 or 32, 1 on 5 or 22, 2 on 8 or 23, and 3
	 * on 30 or 33; initGame switches on it for mode -1.
	 */
	public int difficulty;
	public GameCanvas game;
	public LocalizedText font;
	/**
	 * The current dialog list; showTextDialog, showNumberDialog and showCaptionDialog replace it,
	 * and drawDialog, drawHeader2 and onMenuInput use it.
	 */
	public ListMenu board;
	public Random random;
	/**
	 * Text entry box for bid amounts (showValue) and prices (showPrice); hud.text is parsed as the
	 * typed number.
	 */
	public TextInputBox hud;
	/**
	 * Set on entering 11, 26 or 27 and cleared on entering 8 or 23; initGame reads it to pick 11
	 * over 32 and 3 over 2.
	 */
	public boolean finished2 = false;
	public ScrollArrow arrowSprite = new ScrollArrow("arrows", 9, 1);
	public ScrollArrow smallPieceIcons = new ScrollArrow("piecessmall", 6, 1);
	public ScrollArrow cloudSprite;
	public ScrollArrow bgOverlay;
	public Image backgroundImage;
	public ScrollArrow carSprite;
	public Image backgroundImage2;
	public ScrollArrow bgGroundSprite;
	/**
	 * Game mode: 1 ends when someone reaches 100000, 3 at 1000000, 0 and 2 when the board is full,
	 * and 2 ranks by complete colour groups. initGame also handles -1.
	 */
	public short mode;
	/**
	 * Current state id; handleKey, render, updateTimers, updateSoftKeys and paintBoard each switch
	 * on it. changeGameState also runs setup and sends the state command, which the few direct
	 * assignments skip.
	 */
	public short phase;
	/**
	 * Reused by state: page index in the tutorial page states, selected entry (0 or 1) in the cell
	 * menu, build tab 0..3 in states 6 and 44, and the bid or pass choice (0 or 1) during bidding.
	 */
	public short cardIndex;
	/**
	 * Board cursor: rows 0..4 and columns 0..4 are board cells, and row 5 holds the outer squares
	 * at columns 0..3.
	 */
	public short boardRow;
	public short boardCol;
	/**
	 * Goods type 0..6 while building on a street; 7 to 10 select railroad and utility sprites in
	 * loadBuildingSprites.
	 */
	public short buildType;
	public short buildLevel;
	public short editedPrice;
	/**
	 * This is static, so every instance shares it. It is the column read from demandLevels.
	 */
	public static short round;
	/**
	 * While phase is 3, auctionView picks the view: 101 pieces, 102 the slot list (set by
	 * startAuction), 103 piece details (set when an auction is awarded).
	 */
	public short auctionView;
	/**
	 * Grows by 50 with each auctioned cell; scales market demand and railroad income.
	 */
	public short baseIncome;
	/**
	 * Set by drawCard: the human player a card affects and the eventTable row of that card.
	 */
	public int activePlayer;
	public int eventIndex;
	/**
	 * Both static, so shared by every instance. Tutorial pages appear when showTutorial is set and
	 * round equals humanPlayer, or humanPlayer + 1 for the auction pages.
	 */
	public static boolean showTutorial;
	public static int humanPlayer;
	/**
	 * Toggled by key 8 in states 10 and 20 and set true when a load into 7, 17, 20, 25 or 42
	 * finishes; render adds drawInfoPanel in states 10 and 20 while it is true.
	 */
	public boolean autoPlay;
	public boolean inJail;
	/**
	 * Result of the last game.submitScore in selectBest; handed to game.onResultsKey and adds a
	 * row in drawDeckList.
	 */
	public boolean hasBuilt;
	/**
	 * False from initGame until state 14 is entered; until then drawMarket and drawDemand show
	 * fixed text 150 for goods type 0.
	 */
	public boolean firstRoundPending;
	/**
	 * True while a drawn card's revenue bonus is waiting; distributeRevenue applies it and
	 * entering state 30 clears it.
	 */
	public boolean cardPending;
	/**
	 * Per-player money; a negative value marks a player out of the game.
	 */
	public int cash[];
	public short tokenIndex[];
	/**
	 * Maps turn slot 0..3 to player index; bidderIndex and bidIndex are slots, not players.
	 */
	public short turnOrder[];
	/**
	 * Cell being auctioned as row * 5 + column, or -1 when findFreeCell found no free cell.
	 */
	public int cursor;
	/**
	 * [goods type][step]: demand level 0..4 per round, rolled in initGame.
	 */
	public int demandLevels[][];
	/**
	 * [player][round] income and costs; drawSummary, drawNetChangeBars and drawIncomeBars show the
	 * current round's column.
	 */
	public int incomeHistory[][];
	public int costHistory[][];
	/**
	 * -1 marks an empty square; other values index GOODS_TEXT_IDS (0..6).
	 */
	public short cellTypes[][];
	/**
	 * 0..2 once built and -1 while unbuilt; a cell makes (1 + level) * 100 units.
	 */
	public short buildingLevel[][];
	public short buildingStage[][];
	/**
	 * Price per unit sold: 79 when built, moved by updatePropertyValues for computers and by the
	 * editor for humans; sellProperty sets -1.
	 */
	public short priceGrid[][];
	/**
	 * -1 free, 0..3 owning player, 5 for the unused (5, 4).
	 */
	public short ownerGrid[][];
	/**
	 * 1..8 from computeRatings (2 at start); sets bird and flyer counts in the close-up and bar
	 * heights in viewMode 2.
	 */
	public short ratingGrid[][];
	/**
	 * Units each cell sold in the last market pass.
	 */
	public short bonusGrid[][];
	/**
	 * Money each cell earned and cost in the last pass; viewMode 3 and drawInfoPanel show the
	 * difference.
	 */
	public int lastIncome[][];
	public int lastUpkeep[][];
	/**
	 * Countdown in ms for the sold-cell arrow in paintBoard; sellProperty sets 2000 and
	 * changeGameState clears it on entering any state but 4.
	 */
	public long elapsedTime;
	/**
	 * Scratch production per cell, written by computeProduction and used up by distributeRevenue.
	 */
	public short claimedGrid[][];
	/**
	 * Flyers drawn and updated; close-up states set it to the cell's rating, at most 8, the size
	 * of the flyer arrays.
	 */
	public int flyerCount;
	/**
	 * 0 or 1 per flyer, adding 2 to the sprite row in drawFlyers.
	 */
	public int flyerVariants[];
	public int confettiTime[];
	public int confettiDuration[];
	public int cloudCount;
	public int birdCount;
	public int birdFrame[];
	/**
	 * Board overlay: 0 buildings and markers, 1 owner markers, 2 rating bars, 3 net profit bars.
	 */
	public int viewMode;
	/**
	 * Percentages applied to baseIncome in drawMarket, indexed by the values stored in demandLevels.
	 */
	public static final short[] LEVEL_PRICES = { 
		5, 10, 15, 20, 30
	};
	/**
	 * Railroad income as a percent of baseIncome, by railroads owned (1 to 4).
	 */
	public static final short[] fineSteps = { 
		10, 25, 50, 100 
	};
	/**
	 * Payout per utility, by utilities owned (1 to 3).
	 */
	public static final short[] debtSteps = {
		2500, 5000, 10000, 15000
	};
	/**
	 * Group colours in a fixed order; COLOUR_FONTS gives the font chunk for each, looked up by
	 * fontForColour.
	 */
	public static final int COLOR_PALETTE[] = { 
		14680101, 16446212, 45147, 11360305, 15899138, 15658734, 682162, 9228282, 13578372, 15724527
	};
	/**
	 * LAYOUT_TYPES and LABEL_IDS are 5 rows of 6, indexed [boardCol][boardRow]. LABEL_IDS[4][5]
	 * holds -1.
	 * Five rows of six entries. drawBoard reads it as [boardCol][boardRow], and an entry of 3
	 * means layout 0.
	 */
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
	/**
	 * Text ids of the six tokens, indexed by tokenIndex.
	 */
	public static final int TOKEN_NAME_IDS[] = {
		109, 110, 111, 112, 113, 114
	};
	/**
	 * humanRank is playerId's place in ranking from tryResultPage; lastResultRound is the round a
	 * result page was last allowed.
	 */
	public int humanRank;
	public int lastResultRound;


    /**
     * bidderIndex runs 0..3 over turnOrder during an auction; bidIndex is the highest bidder so far,
     * or -1 while nobody has bid.
     */
    public short bidderIndex, bidIndex;
    /**
     * currentBid is the highest bid so far, bidAmount the amount offered next (mostly currentBid +
     * 1), and bonusTotal the group colour shown on the card in state 14.
     */
    public int currentBid, bidAmount, bonusTotal;
    /**
     * Set by rollAndMove for players out of money; drawPlayerRow draws no row for them.
     */
    public boolean[] bankrupt;
    /**
     * A computer entry of 0 marks a player that selectBest and allHumansOut count.
     */
    public short[] computer;
    /**
     * Per slot: the amount bid, or 0 for a pass; reset on entering state 3.
     */
    public int[] bidsMade;

    // Auction
    public boolean bidOpen;
    /**
     * Price before editing, written back when the edit is cancelled in advanceIfReady.
     */
    public short savedPrice;
    /**
     * Countdown in ms; when it runs out in states 1, 7 and 25, and for a computer in state 3,
     * dispatchNextState runs.
     */
    public long actionTimer;
    /**
     * chosen is the player shown in state 14; returnState is the state resumed after the banner
     * states 39 and 40.
     */
    public short chosen, returnState;
    /**
     * soldRow and soldCol locate the sold-cell arrow; cardTextId is the text id of the drawn card.
     */
    public short soldRow, soldCol, cardTextId;
    /**
     * Set by the first key sequence in handleKey; while true, keys go to handleEditKey and render
     * shows drawMoneyEditor.
     */
    public boolean cheatEnabled;
    /**
     * Set true by initGame and false on entering 15 or 19.
     */
    public boolean finished;

    // Confetti / particle effect
    public ScrollArrow confetti = new ScrollArrow("cashconfetti", 4, 3);
    /**
     * buildType whose sprites are loaded; -1 forces the next loadBuildingSprites to load.
     */
    public int lastPropertyIndex = -1;

    // Text resource IDs
    public static final int[] TEXT_IDS_C = {104, 106, 108};

    /**
     * Vertical direction per cloud, 1 or -1; with directions it picks mirroring and hiding in
     * paintBoard.
     */
    public int[] verticalDirections;

    // UI sprites
    public ScrollArrow bgTiles, cursorSprite, iconSprite, cardSprite, buildings, bannerSprite, bonusSprite, badge, hotelImage, buildingsMap, captionIcon, buttonSprite, cardImage;

    // --- GameCanvas loop rendering ---
    public final void render(Graphics g) {
        // With the money editor on, it replaces every other screen.
        if (cheatEnabled) {
            drawMoneyEditor(g);
        } else {
            switch (phase) {
                // Board-view states draw through paintBoard, which picks its own header panel by
                // phase; dialog states then paint the dialog over it.
                case 1:
                    paintBoard(g);
                    return;
                case 3:
                    // auctionView values other than 101, 102 and 103 fall through and draw nothing
                    // in phase 3.
                    switch (auctionView) {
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
                    drawDialog(g, 0, false);
                    return;
                case 4:
                    paintBoard(g);
                    return;
                // The build menus draw the close-up raised five lines to make room for
                // drawStatusBar below.
                case 44:
                case 6:
                    drawBoard(g, true);
                    drawStatusBar(g);
                    return;
                case 42:
                    drawBoard(g, false);
                    drawDialog(g, 1, false);
                    return;
                case 7:
                    drawBoard(g, false);
                    return;
                case 8:
                    paintBoard(g);
                    drawDialog(g, 2, false);
                    return;
                // Price editing: the close-up, then the hud box, and the info panel while autoPlay
                // is true.
                case 10:
                    drawBoard(g, false);
                    drawHeader(g);
                    if (autoPlay) {
                        drawInfoPanel(g);
                        return;
                    }
                    return;
                case 16:
                    paintBoard(g);
                    drawDialog(g, 1, false);
                    return;
                case 17:
                    drawBoard(g, true);
                    drawMenuButtons(g);
                    return;
                case 18:
                    drawHeader2(g);
                    return;
                case 19:
                    drawGameOver(g);
                    return;
                case 20:
                    // autoPlay only adds the info panel on streets; railroads and utilities
                    // draw the same panel either way.
                    if (autoPlay) {
                        if (isRailroadOrUtility(boardRow, boardCol)) {
                            paintPanel(g, false);
                            return;
                        } else {
                            drawBoard(g, false);
                            drawInfoPanel(g);
                            return;
                        }
                    }
                    if (isRailroadOrUtility(boardRow, boardCol)) {
                        paintPanel(g, false);
                        return;
                    } else {
                        drawBoard(g, false);
                        return;
                    }
                case 21:
                    drawPieces(g, false);
                    if (showTutorial) {
                        drawDialog(g, 0, false);
                        return;
                    }
                    return;
                case 22:
                    paintBoard(g);
                    if (showTutorial) {
                        drawDialog(g, 1, false);
                        return;
                    }
                    return;
                case 23:
                    paintBoard(g);
                    if (showTutorial) {
                        drawDialog(g, 2, false);
                        return;
                    }
                    return;
                case 5:
                case 24:
                case 41:
                    paintBoard(g);
                    drawDialog(g, 1, false);
                    return;
                case 25:
                    paintBuildTimer(g);
                    return;
                case 26:
                case 27:
                    drawPhaseRows(g);
                    return;
                case 11:
                    drawStreetsOwned(g);
                    return;
                case 12:
                    drawSummary(g);
                    return;
                // The welcome pages use palette 0, except pages 2 to 4, which use palette
                // cardIndex - 1: page 3 uses palette 2.
                case 32:
                    paintBoard(g);
                    int idx = 0;
                    if (cardIndex > 1 && cardIndex < 5) {
                        idx = cardIndex - 1;
                    }
                    if (showTutorial) {
                        drawDialog(g, idx, false);
                        return;
                    }
                    return;
                case 9:
                    paintBoard(g);
                    return;
                case 30:
                    paintBoard(g);
                    drawDialog(g, 3, false);
                    return;
                case 43:
                    drawSummary(g);
                    drawDialog(g, 3, false);
                    return;
                case 31:
                    paintBoard(g);
                    drawDialog(g, 0, false);
                    return;
                case 33:
                    paintBoard(g);
                    if (showTutorial) {
                        drawDialog(g, 3, false);
                        return;
                    }
                    return;
                case 34:
                    drawProductionBars(g);
                    return;
                case 36:
                    drawNetChangeBars(g);
                    return;
                case 37:
                    drawIncomeBars(g);
                    return;
                // The loading state asks the canvas to draw screen 14.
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
                    paintBoard(g);
                    // The banner follows returnState through bannerIndex: 1 after state 4, 2
                    // after state 9, otherwise 0.
                    drawDialog(g, bannerIndex(), true);
                    return;
                case 40:
                    paintBoard(g);
                    drawDialog(g, bannerIndex(), false);
                    return;
            }
        }
    }

    // --- Input handlers ---
    public final void onSquareEntered(int key) {
        // State 14 (group card): confirm picks the next cell to auction and opens the build intro,
        // state 5.
        switch (key) {
            case 5:
            case 14:
                cursor = findFreeCell();
                changeGameState((short) 5);
                break;
        }
    }

    /**
     * State 24: confirm returns to the build board, state 4.
     */
    public final void onKeepBuildingKey(int key) {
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
                // Without showTutorial the sequence ends after one key.
                if (showTutorial && cardIndex < BUILD_PAGES.length) {
                    showTextDialog(BUILD_PAGES[cardIndex]);
                } else {
                    // The hand-off starts at bidderIndex 0. Phase 39 is entered with returnState
                    // 4, which bannerIndex turns into banner 1.
                    bidderIndex = 0;
                    if (computer[turnOrder[bidderIndex]] != 0) {
                        changeGameState((short) 4);
                    } else {
                        returnState = 4;
                        changeGameState((short) 39);
                    }
                }
                break;
        }
    }

    public final void advanceManageStep(int key) {
        switch (key) {
            case 5:
            case 14:
                cardIndex++;
                if (showTutorial && cardIndex < MANAGE_PAGES.length) {
                    showTextDialog(MANAGE_PAGES[cardIndex]);
                } else {
                    // Same hand-off as the build pages, with 9 as the follow-up state and
                    // banner 2 in phase 39.
                    bidderIndex = 0;
                    if (computer[turnOrder[bidderIndex]] != 0) {
                        changeGameState((short) 9);
                    } else {
                        returnState = 9;
                        changeGameState((short) 39);
                    }
                }
                break;
        }
    }

    /**
     * State 21: confirm steps through AUCTION_PAGES, then goes to the turn-order shuffle, state
     * 26.
     */
    public final void advanceAuctionStep(int key) {
        switch (key) {
            case 5:
            case 14:
                // The log reads AUCTION_PAGES before the increment, so cardIndex must be
                // below 4 on entry or the lookup throws ArrayIndexOutOfBoundsException.
                log("SelectIndex = " + cardIndex + " and value = " + AUCTION_PAGES[cardIndex]);
                cardIndex++;
                if (showTutorial && cardIndex < AUCTION_PAGES.length) {
                    showTextDialog(AUCTION_PAGES[cardIndex]);
                } else {
                    changeGameState((short) 26);
                }
                break;
        }
    }

    /**
     * State 26: confirm opens the auction, state 3.
     */
    public final void onAuctionOrderKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 3);
                break;
        }
    }

    /**
     * State 18 (card face): confirm goes to the build board, state 4.
     */
    public final void onCardKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 4);
                break;
        }
    }

    /**
     * State 2: confirm goes to the turn-order shuffle, state 26, before the auction.
     */
    public final void onAuctionIntroKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 26);
                break;
        }
    }

    /**
     * State 32: confirm steps through GAME_START_PAGES from page 1 on, then shows state 31.
     */
    public final void advanceWelcomeStep(int key) {
        switch (key) {
            case 5:
            case 14:
                cardIndex++;
                if (showTutorial && cardIndex < GAME_START_PAGES.length) {
                    showTextDialog(GAME_START_PAGES[cardIndex]);
                } else {
                    changeGameState((short) 31);
                }
                break;
        }
    }

    /**
     * State 11: confirm opens the build intro, as tutorial page state 22 or plain state 5.
     */
    public final void onStreetsOwnedKey(int key) {
        switch (key) {
            case 5:
            case 14:
                // Both round and humanPlayer are static.
                if (showTutorial && round == humanPlayer) {
                    changeGameState((short) 22);
                } else {
                    changeGameState((short) 5);
                }
                break;
        }
    }

    /**
     * State 31: confirm goes to state 1.
     */
    public final void onAuctionsBeginKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 1);
                break;
        }
    }

    /**
     * State 27: confirm goes to state 11.
     */
    public final void onBuildOrderKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 11);
                break;
        }
    }

    /**
     * State 16: confirm goes back to the build board, state 4.
     */
    public final void onCannotBuildKey(int key) {
        switch (key) {
            case 5:
            case 14:
                changeGameState((short) 4);
                break;
        }
    }

    /**
     * Banner palette for states 39 and 40: 1 while returning to the build board, 2 to the manage
     * board, 0 otherwise.
     */
    public final int bannerIndex() {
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
     * Counts cells of a colour that belong to owner. colorGrid is read as [y][x] and ownerGrid as
     * [x][y], so ownerGrid needs 6 rows of at least 5 entries here.
     */
    public final int countOwned(int color, int owner) {
        int owned = 0;
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 6; x++) {
                if (colorGrid[y][x] == color && ownerGrid[x][y] == owner) {
                    owned++;
                }
            }
        }
        return owned;
    }

    /**
     * Auction key handling for the bidder at bidderIndex. Keys 1-4 act only when that
     * bidder's player is human; other bidders are moved on through key 5.
     */
    public final void onBidInput(int key) {
        switch (key) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Keys 1 to 4 do nothing while a computer holds the slot.
                if (computer[turnOrder[bidderIndex]] != 0) {
                    break;
                }
                if (bidOpen) {
                    // Typed text becomes the current amount before it is adjusted.
                    if (hud.text.length() > 0) {
                        bidAmount = Integer.parseInt(hud.text);
                    }
                    switch (key) {
                        // Key 1 adds a tenth of the bidder's cash, capped at the cash: with cash
                        // 15000, 1501 becomes 3001.
                        case 1:
                            bidAmount += cash[turnOrder[bidderIndex]] / 10;
                            if (bidAmount > cash[turnOrder[bidderIndex]] - 0) {
                                bidAmount = cash[turnOrder[bidderIndex]] - 0;
                            }
                            showValue(bidAmount);
                            break;
                        // Key 2 takes a tenth away but not below currentBid + 1.
                        case 2:
                            bidAmount -= cash[turnOrder[bidderIndex]] / 10;
                            if (bidAmount < currentBid + 1) {
                                bidAmount = currentBid + 1;
                            }
                            showValue(bidAmount);
                            break;
                        // Key 3 lowers by one; at the minimum it closes the entry instead.
                        case 3:
                            if (bidAmount > currentBid + 1) {
                                bidAmount--;
                                showValue(bidAmount);
                            } else {
                                bidOpen = false;
                            }
                            break;
                        // Key 4 raises by one up to the cash, lifting the amount above currentBid;
                        // at the cash limit it sends command 7 instead.
                        case 4:
                            if (bidAmount < cash[turnOrder[bidderIndex]] - 0) {
                                bidAmount++;
                                if (bidAmount <= currentBid) {
                                    bidAmount = currentBid + 1;
                                }
                                showValue(bidAmount);
                            } else {
                                sendCommand((short) 7);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (cash[turnOrder[bidderIndex]] > currentBid && isPlayerActive(turnOrder[bidderIndex])) {
                    // With the entry closed these keys switch cardIndex between 0 (bid) and 1
                    // (pass), and only for an active bidder able to beat currentBid; both
                    // directions do the same switch.
                    if (cardIndex > 0) {
                        sendCommand((short) 7);
                        cardIndex--;
                    } else {
                        sendCommand((short) 7);
                        cardIndex = 1;
                    }
                }
                break;
            // Key 5 confirms; it also arrives from dispatchNextState when a timer runs out.
            // actionTimer restarts at 1000 ms.
            case 5:
                actionTimer = 1000L;
                if (computer[turnOrder[bidderIndex]] == 0) {
                    // A human with the entry closed: on the bid choice the entry opens, unless
                    // cash is below currentBid, which closes it again with command 7; on the pass
                    // choice the turn moves to the next slot.
                    if (!bidOpen) {
                        bidOpen = true;
                        if (cardIndex == 0 && cash[turnOrder[bidderIndex]] - 0 < currentBid) {
                            bidOpen = false;
                            sendCommand((short) 7);
                        }
                        // Passing sends command 4 unless this was the last slot; the next slot
                        // gets the default offer and placeAiBid, which only bids for a computer.
                        if (cardIndex == 1) {
                            bidOpen = false;
                            if (bidderIndex < 3) {
                                sendCommand((short) 4);
                            }
                            log(" 6 Incrementing m_Localturnindex " + bidderIndex);
                            bidderIndex++;
                            bidAmount = currentBid + 1;
                            if (bidderIndex <= 3) {
                                placeAiBid();
                                showValue(bidAmount);
                            }
                        }
                    } else if (hud.text.length() > 0) {
                        // A typed bid must beat currentBid and stay within the cash; otherwise
                        // command 7 is sent and the entry stays open.
                        int bid = Integer.parseInt(hud.text);
                        if (bid <= currentBid || bid > cash[turnOrder[bidderIndex]] - 0) {
                            sendCommand((short) 7);
                        } else {
                            // An accepted bid becomes currentBid with this slot as bidIndex, and
                            // the turn passes on as for a pass, with command 5 unless this was the
                            // last slot.
                            bidOpen = false;
                            bidAmount = bid;
                            bidIndex = bidderIndex;
                            currentBid = bidAmount;
                            bidsMade[bidderIndex] = currentBid;
                            if (bidderIndex < 3) {
                                sendCommand((short) 5);
                            }
                            log(" 1 Incrementing m_Localturnindex " + bidderIndex);
                            bidderIndex++;
                            bidAmount = currentBid + 1;
                            if (bidderIndex <= 3) {
                                placeAiBid();
                            }
                            showValue(bidAmount);
                        }
                    } else {
                        bidOpen = false;
                    }
                } else if (bidderIndex < 3) {
                    // A computer slot ends: the next slot is taken, placeAiBid decides there when
                    // that player is active and can beat currentBid, and command 4 (no bid) or 5
                    // (bid) follows.
                    log(" 8 Incrementing m_Localturnindex " + bidderIndex);
                    bidderIndex++;
                    if (isPlayerActive(turnOrder[bidderIndex])) {
                        if (cash[turnOrder[bidderIndex]] > currentBid) {
                            placeAiBid();
                            showValue(bidAmount);
                        }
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
                updateSoftKeys();
                if (bidderIndex <= 3 && !isPlayerActive(turnOrder[bidderIndex])) {
                    log(" 10 Incrementing m_Localturnindex " + bidderIndex);
                    bidderIndex++;
                    if (bidderIndex <= 3) {
                        placeAiBid();
                        showValue(bidAmount);
                        dispatchNextState();
                        return;
                    }
                }
                if (bidderIndex > 3) {
                    if (bidIndex >= 0 && bidIndex < 4) {
                        log("won by " + turnOrder[bidIndex] + ":" + (cursor / 5) + ", " + (cursor % 5));
                    }
                    // With no bid at all, the first active player gets the cell for free and
                    // currentBid is 0. The loop stops at 4, so at least one active player is
                    // needed for turnOrder[bidIndex].
                    if (bidIndex == -1) {
                        log("wierd negative one problem, give to first bidder for free!");
                        bidIndex = 0;
                        currentBid = 0;
                        while (bidIndex < 4 && !isPlayerActive(turnOrder[bidIndex])) {
                            bidIndex++;
                        }
                        ownerGrid[cursor / 5][cursor % 5] = turnOrder[bidIndex];
                        baseIncome += 50;
                        auctionView = 103;
                        updateSoftKeys();
                        game.onPropertyAwarded();
                    } else {
                        // The winner pays currentBid out of cash, and the same amount is added
                        // to costHistory for the winner against round. Both branches add
                        // 50 to baseIncome and set auctionView 103 for the details view.
                        ownerGrid[cursor / 5][cursor % 5] = turnOrder[bidIndex];
                        cash[turnOrder[bidIndex]] -= currentBid;
                        costHistory[turnOrder[bidIndex]][round] += currentBid;
                        baseIncome += 50;
                        auctionView = 103;
                        updateSoftKeys();
                        game.onPropertyAwarded();
                    }
                    // Command 6 follows when the winner is human and command 3 otherwise. Play
                    // continues with the winner as bidderIndex.
                    if (computer[turnOrder[bidIndex]] == 0) {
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
                if (computer[turnOrder[bidderIndex]] == 0) {
                    if (bidOpen) {
                        hud.handleKey(key);
                        break;
                    } else if (key == 14) {
                        onBidInput(5);
                        // Returns so that updateSoftKeys does not run again after the nested call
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
                if (hud.text.length() > 0) {
                    advanceIfReady();
                }
                break;
            default:
                break;
        }
        updateSoftKeys();
    }

    public final void startAuction(int key) {
        switch (key) {
            case 5:
            case 14:
                auctionView = 102;
                actionTimer = 1000L;
                bidderIndex = 0;
                // This loop has no bound, so at least one player in turnOrder must be active.
                while (!isPlayerActive(turnOrder[bidderIndex])) {
                    bidderIndex++;
                }
                bidOpen = false;
                currentBid = 0;
                bidAmount = cash[turnOrder[bidderIndex]] / 10;
                bidIndex = -1;
                placeAiBid();
                showValue(bidAmount);
                updateSoftKeys();
                break;
        }
    }

    public final void checkMonopoly(int key) {
        switch (key) {
            case 5:
            case 14:
                int col = cursor / 5;
                int row = cursor % 5;
                log("Check for monopoly at " + col + ", " + row);
                if (allCellsMatch(colorGrid[row][col], turnOrder[bidIndex])) {
                    log("We have a monopoly, set state monopoly");
                    bonusTotal = colorGrid[row][col];
                    chosen = turnOrder[bidIndex];
                    // Phase 14 follows when the owner is a computer player or the cell is a railroad
                    // or utility, and phase 41 otherwise.
                    if (computer[turnOrder[bidIndex]] != 0 || isRailroadOrUtility(col, row)) {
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
                if (boardRow >= 5) {
                    changeGameState((short) 20);
                    return;
                } else if (isUtility(boardRow, boardCol)) {
                    changeGameState((short) 20);
                    return;
                } else if (cellTypes[boardRow][boardCol] != -1) {
                    // The current bidder's own cell opens phase 10, with its value copied into
                    // editedPrice and savedPrice.
                    if (computer[turnOrder[bidderIndex]] == 0 && turnOrder[bidderIndex] == ownerGrid[boardRow][boardCol]) {
                        editedPrice = priceGrid[boardRow][boardCol];
                        savedPrice = editedPrice;
                        game.resetProduction();
                        changeGameState((short) 10);
                        return;
                    }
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
                // viewMode cycles 0, 1, 2, 3, 0.
                if (viewMode < 3) {
                    viewMode++;
                    return;
                } else {
                    viewMode = 0;
                    return;
                }
        }
    }

    /**
     * Same cursor movement as moveCursor. Here confirm acts only on board cells owned by the
     * current bidder who is human.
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
                if (boardRow < 5 && computer[turnOrder[bidderIndex]] == 0 && turnOrder[bidderIndex] == ownerGrid[boardRow][boardCol]) {
                    if (cellTypes[boardRow][boardCol] != -1) {
                        if (!isRailroadOrUtility(boardRow, boardCol)) {
                            changeGameState((short) 17);
                            return;
                        }
                        return;
                    } else if (!isRailroadOrUtility(boardRow, boardCol)) {
                        if (cash[turnOrder[bidderIndex]] >= buildCost(0, 0)) {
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
                if (viewMode < 3) {
                    viewMode++;
                    return;
                } else {
                    viewMode = 0;
                    return;
                }
        }
    }

    public final void onBuildIntroKey(int key) {
        switch (key) {
            case 5:
            case 14:
                bidderIndex = 0;
                if (computer[turnOrder[bidderIndex]] != 0) {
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
        if (board.scroll(key)) {
            return;
        }
        if (dialogOpen) {
            if ((key == 3 || key == 13) && --cardNumber < 0) {
                cardNumber = eventTable.length - 1;
            }
            if ((key == 4 || key == 15) && ++cardNumber >= eventTable.length) {
                cardNumber = 0;
            }
            // Every key but 9 decrements round and calls rollAndMove with the dialog
            // still open. Key 9 only closes it and then matches no case below.
            if (key != 9) {
                round--;
                rollAndMove();
                return;
            }
            dialogOpen = false;
        }
        switch (key) {
            case 5:
            case 14:
                if (cursor == -1) {
                    changeGameState((short) 5);
                    return;
                } else if (showTutorial && round == humanPlayer + 1) {
                    changeGameState((short) 21);
                    return;
                } else {
                    changeGameState((short) 2);
                    return;
                }
        }
    }

    /**
     * Only key 5 sells; 14 is not handled here. Nothing happens when the owner is a computer player.
     */
    public final void sellProperty(int key) {
        switch (key) {
            case 5:
                if (computer[ownerGrid[boardRow][boardCol]] != 0) {
                    return;
                }
                // -1 marks the cell empty in all four grids; moveCursor checks this mark on
                // cellTypes.
                cellTypes[boardRow][boardCol] = -1;
                buildingStage[boardRow][boardCol] = -1;
                buildingLevel[boardRow][boardCol] = -1;
                priceGrid[boardRow][boardCol] = -1;
                // soldRow and soldCol record the sold cell, and elapsedTime is set to 2000 before
                // game.onPropertySold runs.
                soldRow = boardRow;
                soldCol = boardCol;
                elapsedTime = 2000L;
                game.onPropertySold();
                changeGameState((short) 4);
                return;
        }
    }


    public boolean ready;
    public ListMenu menu;
    public boolean initialized = false;
    public boolean paused = false;
    public int selectedIndex = -1;
    public ScrollArrow overlaySprite;
    public ScrollArrow panelSprite;
    public ScrollArrow badgeSprite;
    public ScrollArrow frameSprite;
    public ScrollArrow markerSprite;
    public ScrollArrow titleSprite;
    public ScrollArrow tileSprite;
    public ScrollArrow pieceSprite;
    public ScrollArrow effectSprite;
    public short pendingState;
    public short stateBeforeLoading;
    public short buildStage;
    public short markerRow;
    public short markerCol;
    public short panelX;
    public short panelY;
    public short animStep;
    public int cardAmount;
    public boolean drawingCommunity;
    public short[] ranking;
    public long slidePosition;
    public long bonusTime;
    public long eventTimer;
    public int[] flyerTime;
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
    public static final int[] COLOUR_FONTS = {1, 0, 0, 1, 0, 0, 1, 0, 1, 0};
    public static final int[] IDS_DIALOG_BODY = {109, 110, 111, 112, 113, 114};
    public static final int[] DIALOG_BODY_IDS = {103, 105, 107};
    public static final int[] IMAGE_TABLE_IDS = {191, 192, 193, 194, 195, 196};
    public static final int[] SPEND_LUCK_IDS = {148, 200, 201, 202, 203, 204, 205};
    public static final int[] STOW_PAYDAY_IDS = {149, 206, 207, 208};
    public static final int[] communityCards = {211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224,
            225, 226};
    public static final int[] chanceCards = {227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241,
            242};
    // key sequence that unlocks the editor
    public final int[] cheatSequence = {15, 15, 15, 12, 18, 7};
    // key sequence that forces the cards to be drawn in order
    public final int[] cardCheatSequence = {11, 11, 16, 12, 16, 7};
    public short cheatProgress;
    public short cardCheatProgress;

    public final void onMenuKey(int key) {

        switch (key) {
        case 1:
        case 2:
        case 11:
        case 17:
            sendCommand((short) 7);
            cardIndex = cardIndex > 0 ? (short) 0 : (short) 1;
            return;

        case 5:
        case 14:
            switch (cardIndex) {
            case 0:
                if (cash[turnOrder[bidderIndex]] >= buildCost(0, 0)) {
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

    public final void onBoardKey(int key) {

        // `lowestType` is the lowest allowed `buildType`. Value 0 is offered only when `allCellsMatch`
        // holds, so row 0 cycles over lowestType..6 and wraps at both ends.
        int lowestType = 1;
        if (allCellsMatch(colorGrid[boardCol][boardRow], turnOrder[bidderIndex])) {
            lowestType = 0;
        }
        switch (key) {
        case 3:
        case 13:
            switch (cardIndex) {
            case 0:
                buildType--;
                if (buildType < lowestType) {
                    buildType = 6;
                }
                loadBuildingSprites();
                break;

            case 1:
                buildLevel--;
                if (buildLevel < 0) {
                    buildLevel = 2;
                }
                break;

            case 2:
                buildStage--;
                if (buildStage < 0) {
                    buildStage = 2;
                }
                break;

            default:
                break;
            }
            return;

        case 4:
        case 15:
            switch (cardIndex) {
            case 0:
                buildType++;
                if (buildType >= 7) {
                    buildType = (short) lowestType;
                }
                loadBuildingSprites();
                break;

            case 1:
                buildLevel++;
                if (buildLevel > 2) {
                    buildLevel = 0;
                }
                break;

            case 2:
                buildStage++;
                if (buildStage > 2) {
                    buildStage = 0;
                }
                break;

            default:
                break;
            }
            return;

        case 5:
        case 14:
            switch (cardIndex) {
            case 0:
            case 1:
                cardIndex++;
                return;

            case 2:
                cardIndex++;
                updateSoftKeys();
                return;

            case 3:
                if (cash[turnOrder[bidderIndex]] >= buildCost(buildLevel, buildStage)) {
                    buyProperty(turnOrder[bidderIndex], boardRow, boardCol, buildType, buildLevel, buildStage);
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

    public final void onConfirmKey(int key) {

        switch (key) {
        case 5:
        case 14:
            changeGameState((short) 7);
            break;

        default:
            break;
        }
    }

    public final void onConstructionKey(int key) {

        switch (key) {
        case 5:
        case 14:
            if (showTutorial && round == humanPlayer) {
                changeGameState((short) 24);
                return;
            }
            changeGameState((short) 4);
            break;

        default:
            break;
        }
    }

    public final void onColourGroupKey(int key) {

        switch (key) {
        case 5:
        case 14:
            changeGameState((short) 14);
            break;

        default:
            break;
        }
    }

    public final void onManageIntroKey(int key) {

        switch (key) {
        case 5:
        case 14:
            bidderIndex = 0;
            // `bidderIndex` is reset first so the check reads `turnOrder[0]`. For a human, state
            // 39 is shown first and then hands back to state 9 through `returnState`.
            if (computer[turnOrder[bidderIndex]] != 0) {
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

    public final void onToggleKey(int key) {

        switch (key) {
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

    public final void onEditKey(int key) {

        switch (key) {
        case 1:
            if (editedPrice < 89) {
                editedPrice += 10;
            } else {
                editedPrice = 99;
            }
            showPrice();
            break;

        case 2:
            if (editedPrice > 10) {
                editedPrice -= 10;
            } else {
                editedPrice = 0;
            }
            showPrice();
            break;

        case 3:
            if (editedPrice > 0) {
                editedPrice--;
                showPrice();
            }
            break;

        case 4:
            if (editedPrice < 99) {
                editedPrice++;
                showPrice();
            }
            break;

        case 5:
            // Commits only non-empty text that parses to a non-zero value. `Short.parseShort`
            // throws `NumberFormatException` on non-numeric text. The stored value is
            // `editedPrice`, not the parsed text.
            if (hud.text.length() > 0 && Short.parseShort(hud.text) != 0) {
                priceGrid[boardRow][boardCol] = editedPrice;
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
            if (hud.handleKey(key) && hud.text.length() > 0) {
                editedPrice = Short.parseShort(hud.text);
            }
            break;
        }
        updateSoftKeys();
    }

    public final void advanceSummaryStep(int key) {

        switch (key) {
        case 5:
        case 14:
            // Pre-increment: the first confirm shows `SUMMARY_PAGES[cardIndex + 1]`. Once the
            // index passes the table end, the turn moves on to state 30.
            cardIndex++;
            if (showTutorial && cardIndex < SUMMARY_PAGES.length) {
                showTextDialog(SUMMARY_PAGES[cardIndex]);
                break;
            }
            changeGameState((short) 30);
            return;

        default:
            break;
        }
    }

    public final void onResultPageKey(int key) {

        switch (key) {
        case 5:
        case 14:
            changeGameState((short) 12);
            break;

        default:
            break;
        }
    }

    public final void onIncomePageKey(int key) {

        switch (key) {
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

    public final void onNetChangePageKey(int key) {

        switch (key) {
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

    public final void onProductionPageKey(int key) {

        switch (key) {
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

    public final void onSummaryPageKey(int key) {

        switch (key) {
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

    public final void onSummaryIntroKey(int key) {

        switch (key) {
        case 5:
        case 14:
            if (tryResultPage()) {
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
     * Orders `ranking` by bank, highest first. Every pair is compared and swapped when `other`
     * holds the smaller value. Example: banks {1,3,2} give slots {1,2,0}.
     */
    public final void sortPlayersByBank() {

        for (short slot = 0; slot < 4; slot++) {
            ranking[slot] = slot;
        }

        for (short slot = 0; slot < 4; slot++) {
            for (short other = 0; other < 4; other++) {
                if (cash[ranking[other]] < cash[ranking[slot]]) {
                    short tmp = ranking[other];
                    ranking[other] = ranking[slot];
                    ranking[slot] = tmp;
                }
            }
        }
        if (mode == 2) {
            for (short slot = 0; slot < 4; slot++) {
                for (short other = 0; other < 4; other++) {
                    if (countMatchingColors(ranking[other]) < countMatchingColors(ranking[slot])) {
                        short tmp = ranking[other];
                        ranking[other] = ranking[slot];
                        ranking[slot] = tmp;
                    }
                }
            }
        }
    }

    public final void drawCard() {

        int candidates = 0;
        eventIndex = 0;
        activePlayer = 0;
        // Counts active human players and keeps the last one. If none qualify,
        // `activePlayer` stays 0.
        for (int player = 0; player < 4; player++) {
            if (isPlayerActive(player) && computer[player] == 0) {
                candidates++;
                activePlayer = player;
            }
        }

        if (candidates > 1) {
            int pick = randomInt(candidates);
            int seen = 0;
            for (int player = 0; player < 4; player++) {
                if (isPlayerActive(player) && computer[player] == 0) {
                    if (seen == pick) {
                        activePlayer = player;
                    }
                    seen++;
                }
            }
        }
        log("This affects player = " + activePlayer);

        if (drawingCommunity) {
            for (int player = 0; player < communityCards.length + chanceCards.length; player++) {
                // Keeps the last row whose first column equals `cardTextId`. With no match, row 0 is
                // used.
                if (eventTable[player][0] == cardTextId) {
                    eventIndex = player;
                }
            }
            log("Community chest, business as usual on item " + eventTable[eventIndex][1] + " do " + eventTable[eventIndex][2]);
            cardPending = true;
            return;
        }
        for (int player = 0; player < communityCards.length + chanceCards.length; player++) {
            if (eventTable[player][0] == cardTextId) {
                eventIndex = player;
            }
        }

        if (eventTable[eventIndex][1] == -1) {
            cardAmount = cash[activePlayer] * eventTable[eventIndex][2] / 100;
            log("  Reward Adjustment for Player " + activePlayer + " bank = " + cardAmount);
            cash[activePlayer] += cardAmount;
            // Gains are tallied in `incomeHistory` and losses or zero, as a cost, in `costHistory`,
            // indexed by the turn counter `round`.
            if (cardAmount > 0) {
                incomeHistory[activePlayer][round] += cardAmount;
            } else {
                costHistory[activePlayer][round] -= cardAmount;
            }
            cardPending = false;
            return;
        }
        log("Chance, business as usual on item " + eventTable[eventIndex][1] + " do " + eventTable[eventIndex][2]);
        cardPending = true;
    }

    public final void rollAndMove() {

        sortPlayersByBank();
        for (int player = 0; player < 4; player++) {
            if (!isPlayerActive(player)) {
                bankrupt[player] = true;
                cash[player] = -1000000000;
            }
        }

        if (!dialogOpen && isGameOver()) {
            if (allHumansOut()) {
                sendCommand((short) 2);
                changeGameState((short) 19);
                return;
            }
            changeGameState((short) 15);
            return;
        }
        round++;
        if (round >= 70) {
            round = 35;
        }
        if (!dialogOpen && randomInt(5) != 0) {
            if (cursor != -1) {
                if (showTutorial && round == humanPlayer + 1) {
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
            if (cardNumber < communityCards.length) {
                drawingCommunity = true;
                cardTextId = (short) communityCards[cardNumber];
            } else {
                drawingCommunity = false;
                cardTextId = (short) chanceCards[cardNumber - communityCards.length];
            }
        } else if (randomInt(2) == 0) {
            drawingCommunity = true;
            cardTextId = (short) communityCards[randomInt(communityCards.length)];
        } else {
            drawingCommunity = false;
            cardTextId = (short) chanceCards[randomInt(chanceCards.length)];
        }
        drawCard();
        showCaptionDialog(cardTextId);
        sendCommand((short) 6);
        changeGameState((short) 18);
    }

    public final void dispatchNextState() {

        log("HANDLENEXT() " + phase + "- Player = " + bidderIndex + " [0= " + turnOrder[0] + "]" + " [1= " + turnOrder[1] + "]" + " [2= " + turnOrder[2] + "]" + " [3= " + turnOrder[3] + "]");
        switch (phase) {
        case 4:
            nextBuildTurn();
            return;

        case 9:
            nextManageTurn();
            return;

        case 12:
        case 34:
        case 36:
        case 37:
            rollAndMove();
            return;

        default:
            log("No Key Handler for state " + phase);
            handleKey(5);
            return;
        }
    }

    public final void handleKey(int key) {

        if (key == 21) {
            return;
        }
        if (cheatEnabled) {
            handleEditKey(key);
            return;
        }
        // A key matching the next `cheatSequence` step leaves `cardCheatProgress` untouched. A
        // mismatching key resets both counters and is not retried as the first step of either
        // sequence.
        if (key == cheatSequence[cheatProgress]) {
            if (++cheatProgress >= cheatSequence.length) {
                cheatProgress = 0;
                cheatEnabled = true;
            }
        } else if (key == cardCheatSequence[cardCheatProgress]) {
            if (++cardCheatProgress >= cardCheatSequence.length) {
                cardCheatProgress = 0;
                cardNumber = 0;
                dialogOpen = true;
            }
        } else {
            cardCheatProgress = 0;
            cheatProgress = 0;
        }
        switch (phase) {
        case 1:
            onMenuInput(key);
            return;

        case 2:
            onAuctionIntroKey(key);
            return;

        case 3:
            switch (auctionView) {
            case 101:
                startAuction(key);
                return;

            case 102:
                onBidInput(key);
                return;

            case 103:
                checkMonopoly(key);
                return;

            default:
                onBuyProperty(key);
                return;
            }

        case 4:
            moveCursorChecked(key);
            return;

        case 5:
            onBuildIntroKey(key);
            return;

        case 6:
        case 44:
            onBoardKey(key);
            return;

        case 7:
            onConstructionKey(key);
            return;

        case 8:
            onManageIntroKey(key);
            return;

        case 9:
            moveCursor(key);
            return;

        case 10:
            onEditKey(key);
            return;

        case 11:
            onStreetsOwnedKey(key);
            return;

        case 12:
            onSummaryPageKey(key);
            return;

        case 13:
            return;

        case 14:
            onSquareEntered(key);
            return;

        case 15:
            game.onResultsKey(key, hasBuilt);
            return;

        case 16:
            onCannotBuildKey(key);
            return;

        case 17:
            onMenuKey(key);
            return;

        case 18:
            onCardKey(key);
            return;

        case 19:
            game.onEndGameKey(key);
            return;

        case 20:
            onToggleKey(key);
            return;

        case 21:
            advanceAuctionStep(key);
            return;

        case 22:
            advanceBuildStep(key);
            return;

        case 23:
            advanceManageStep(key);
            return;

        case 24:
            onKeepBuildingKey(key);
            return;

        case 25:
            onConfirmKey(key);
            return;

        case 26:
            onAuctionOrderKey(key);
            return;

        case 27:
            onBuildOrderKey(key);
            return;

        case 30:
            onSummaryIntroKey(key);
            return;

        case 31:
            onAuctionsBeginKey(key);
            return;

        case 32:
            advanceWelcomeStep(key);
            return;

        case 33:
            advanceSummaryStep(key);
            return;

        case 34:
            onProductionPageKey(key);
            return;

        case 36:
            onNetChangePageKey(key);
            return;

        case 37:
            onIncomePageKey(key);
            return;

        case 39:
            log("Returning to " + returnState);
            phase = returnState;
            returnState = 39;
            updateSoftKeys();
            return;

        case 40:
            onNextPlayerAction(key);
            return;

        case 41:
            onColourGroupKey(key);
            return;

        case 42:
            sellProperty(key);
            return;

        case 43:
            onResultPageKey(key);
            break;

        default:
            break;
        }
    }

    public final boolean advanceIfReady() {

        if (cheatEnabled) {
            return true;
        }
        boolean handled = false;
        switch (phase) {
        case 3:
            if (auctionView == 102 && computer[turnOrder[bidderIndex]] == 0 && bidOpen && !(handled = hud.handleKey(6))) {
                bidOpen = false;
                handled = true;
            }
            break;

        case 6:
            if (cardIndex > 0) {
                cardIndex--;
            } else {
                changeGameState((short) 4);
            }
            handled = true;
            break;

        case 10:
            // If the HUD does not use the key, the edit is cancelled: the cell gets `savedPrice` back.
            if (hud.handleKey(6)) {
                editedPrice = hud.text.length() > 0 ? Short.parseShort(hud.text) : (short) 0;
                handled = true;
                break;
            }
            priceGrid[boardRow][boardCol] = savedPrice;
            changeGameState((short) 9);
            handled = true;
            break;

        case 13:
            game.abortLoading();
            handled = true;
            break;

        case 17:
            changeGameState((short) 4);
            handled = true;
            break;

        case 40:
            log("Returning to " + returnState);
            phase = returnState;
            returnState = 40;
            handled = true;
            break;

        case 42:
            changeGameState((short) 17);
            handled = true;
            break;

        case 44:
            if (cardIndex > 0) {
                cardIndex--;
            } else {
                buildType = cellTypes[boardRow][boardCol];
                buildStage = buildingStage[boardRow][boardCol];
                buildLevel = buildingLevel[boardRow][boardCol];
                changeGameState((short) 17);
            }
            handled = true;
            break;

        default:
            break;
        }
        updateSoftKeys();

        return handled;
    }

    public final void tickAnimation(long frameTime) {
        if ((bonusTime -= frameTime) < 0L) {
            bonusTime += 1500L;
        }
    }

    public final void updateTimers(long timeSinceLastUpdate) {
        // The loops assume `birdProgress` has 8 entries, `confettiTime` 14, `animStart` 4 and
        // `flyerTime` at least `flyerCount`.
        for (int bird = 0; bird < 8; bird++) {
            if (birdProgress[bird] >= 0) {
                birdProgress[bird] -= timeSinceLastUpdate;
            } else {
                resetBird(bird);
            }
        }

        for (int piece = 0; piece < 14; piece++) {
            if (confettiTime[piece] >= 0) {
                confettiTime[piece] -= timeSinceLastUpdate;
            } else {
                resetConfetti(piece);
            }
        }

        for (int flyer = 0; flyer < flyerCount; flyer++) {
            if (flyerTime[flyer] >= -1750) {
                flyerTime[flyer] -= timeSinceLastUpdate;
            } else {
                resetFlyer(flyer);
            }
        }

        for (int cloud = 0; cloud < 4; cloud++) {
            if (animStart[cloud] >= 0) {
                animStart[cloud] -= timeSinceLastUpdate;
            } else {
                resetCloud(cloud);
            }
        }
        if (elapsedTime >= 0L) {
            elapsedTime -= timeSinceLastUpdate;
        }
        switch (phase) {
        case 1:
            eventTimer -= timeSinceLastUpdate;
            if (eventTimer >= 0L) {
                // The faces are re-rolled whenever the 125 ms step count differs from `animStep`.
                // At `eventTimer` 4000 the step is 40 - 5000/125 = 0.
                if (40L - (eventTimer + 1000L) / 125L != animStep) {
                    markerRow = (short) randomInt(5);
                    markerCol = (short) randomInt(5);
                }
                if (4L - (eventTimer + 1000L) / 1250L != animStep) {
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
            updateSlide(timeSinceLastUpdate);
            return;

        case 3:
            bonusTime -= timeSinceLastUpdate;
            if (bonusTime < 0L) {
                bonusTime += 1500L;
            }
            switch (auctionView) {
            case 102:
                actionTimer -= timeSinceLastUpdate;
                if (actionTimer < 0L) {
                    // When the auction timer runs out, a computer player is skipped. A player
                    // who is active and can cover `currentBid` is left alone. Anyone else has the
                    // cursor forced to row 1.
                    if (computer[turnOrder[bidderIndex]] != 0) {
                        dispatchNextState();
                        break;
                    }
                    if (cash[turnOrder[bidderIndex]] >= currentBid && isPlayerActive(turnOrder[bidderIndex])) {
                        break;
                    }
                    cardIndex = 1;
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
                changeGameState(pendingState);
                return;
            }
            break;

        case 21:
            // Without partner mode these steps advance every frame with a synthetic confirm key.
            // With it they wait on `updateSlide`.
            if (showTutorial) {
                updateSlide(timeSinceLastUpdate);
                return;
            }
            advanceAuctionStep(5);
            return;

        case 22:
            if (showTutorial) {
                updateSlide(timeSinceLastUpdate);
                return;
            }
            advanceBuildStep(5);
            break;

        case 23:
            if (showTutorial) {
                updateSlide(timeSinceLastUpdate);
                return;
            }
            advanceManageStep(5);
            return;

        case 24:
            if (showTutorial) {
                updateSlide(timeSinceLastUpdate);
                return;
            }
            onKeepBuildingKey(5);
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
                if (bonusTime > 1500L) {
                    if (8L - (bonusTime + 1000L) / 375L != animStep) {
                        shuffleTurnOrder();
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

    public final void resetSlide() {
        // 131072 is 2^17, the panel at x 128, off the screen.
        slidePosition = 131072L;
    }

    public ScrollArrow bankAccount;
    public ScrollArrow pieceIcons = new ScrollArrow("piecessmall", 6, 1);
    public short bestIndex;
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
    public static final int[] BUILD_PAGES = {
        148, 200, 201, 202, 203, 204, 205
    };
    public static final int[] MANAGE_PAGES = {
        149, 206, 207, 208
    };
    public static final int[] SUMMARY_PAGES = {
        209, 210
    };
    public static final int[] AUCTION_PAGES = { 118, 197, 198, 199 };
    public static short loadingStep;
    public static final String[] BUILDING_NAMES = {
        "hotel", "deptstore", "restaurant", "toys", "theatre", "cafe", "nightclub", "utils_train", "utils_water", "utils_phone",
        "utils_power"
    };
    public static final int[] RESULT_PAGES = { 152, 153, 154, 155 };

    // Slides the panel toward its resting position, in 1/1024 pixel steps
    public final void updateSlide(long elapsed)
    {
        // slidePosition holds the panel position in 1/1024 pixel units. If bankAccount.height is 40,
        // the rest position is 88 px, which is 90112.
        long target = 128 - bankAccount.height;

        if (slidePosition / 1024L > target)
        {
            slidePosition -= 256L * elapsed;
        }

        if (slidePosition / 1024L < target)
        {
            slidePosition = target * 1024;
        }
    }

    public final void updateSoftKeys()
    {
        int leftKey = 42;
        int rightKey = 30;

        switch (phase)
        {
        case 3:
            leftKey = auctionView == 102 ? 32 : 42;
            rightKey = 30;

            if (auctionView == 102 && bidOpen)
            {
                rightKey = hud.text.length() > 0 ? 156 : 41;
            }

            break;

        case 6:
        case 44:
            if (cardIndex == 3 && cash[turnOrder[bidderIndex]] < buildCost(buildLevel, buildStage))
            {
                leftKey = -1;
            }

            rightKey = 41;
            break;

        default:
            break;

        case 10:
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
        case 9:
            sendCommand((short) 8);
            break;

        case 5:
            sendCommand((short) 10);
            break;

        case 6:
        case 7:
        case 10:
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

    public final void changeGameState(short newState)
    {
        // turnOrder is read only while bidderIndex is below 4, its valid range.
        if (bidderIndex < 4)
        {
            log("Going from " + phase + " to " + newState + "-" + bidderIndex + " {" + turnOrder[bidderIndex] + "}");
        }
        else
        {
            log("Going from " + phase + " to " + newState + "-" + bidderIndex);
        }

        // Moving between blocked and unblocked states always goes through loading state 13 first.
        // The target state waits in pendingState. A later call made while in state 13 finishes the
        // move and runs the setup for the target state.
        if (isBoardViewState(newState) != isBoardViewState(phase))
        {
            // Pass through the loading state first
            if (phase != 13)
            {
                loadingStep = 0;
                clearGameImages(false);
                pendingState = newState;
                stateBeforeLoading = phase;
                phase = 13;
                updateSoftKeys();
                return;
            }

            if (!isBoardViewState(newState))
            {
                switch (newState)
                {
                case 10:
                    showPrice();
                    buildType = cellTypes[boardRow][boardCol];
                    buildStage = buildingStage[boardRow][boardCol];
                    buildLevel = buildingLevel[boardRow][boardCol];
                    loadBuildingSprites();
                    break;

                case 7:
                case 17:
                case 20:
                case 24:
                case 25:
                case 42:
                    autoPlay = true;
                    buildType = cellTypes[boardRow][boardCol];
                    buildStage = buildingStage[boardRow][boardCol];
                    buildLevel = buildingLevel[boardRow][boardCol];

                    if (buildType == 10)
                    {
                        switch (boardCol)
                        {
                        default:
                            buildType = 8;
                            break;

                        case 1:
                            buildType = 9;
                            break;

                        case 2:
                            buildType = 10;
                        }
                    }
                    else if (buildType == 11)
                    {
                        buildType = 7;
                    }

                    loadBuildingSprites();
                    break;
                }
            }
        }

        // From here on pendingState holds the state being left (the one before loading, for a move
        // through state 13). Case 4 reads it to see where the move came from. The new state's sound
        // plays on every change of state, also after a state that was set directly.
        if (pendingState != phase)
        {
            pendingState = phase == 13 ? stateBeforeLoading : phase;
        }
        if (newState != phase)
        {
            sendStateCommand(newState);
        }

        phase = newState;
        updateSoftKeys();

        switch (phase)
        {
        case 8:
            resetSlide();
            showTextDialog(149);
            paused = false;
            finished2 = false;
            difficulty = 2;
            game.refresh();
            break;

        case 23:
            cardIndex = 0;
            slidePosition = (128 - bankAccount.height) * 1024;
            showTextDialog(MANAGE_PAGES[cardIndex]);
            finished2 = false;
            paused = false;
            difficulty = 2;
            game.refresh();
            break;

        case 30:
            if (!paused)
            {
                distributeRevenue();
                payUpkeep();
                computeRatings();
                paused = true;
            }

            cardPending = false;
            resetSlide();
            showTextDialog(116);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 3;
            game.refresh();
            break;

        case 5:
            resetSlide();
            showTextDialog(148);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 1;
            game.refresh();
            break;

        case 22:
            cardIndex = 0;
            slidePosition = (128 - bankAccount.height) * 1024;
            showTextDialog(BUILD_PAGES[cardIndex]);
            difficulty = 1;
            game.refresh();
            break;

        case 41:
            resetSlide();
            showTextDialog(100);
            break;

        case 16:
            resetSlide();
            showTextDialog(117);
            break;

        case 40:
            log("Entering Next Phase");
            resetSlide();
            showTextDialog(147);
            bonusTime = 1500L;
            cardIndex = 0;
            break;

        case 31:
            resetSlide();
            showTextDialog(189);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 0;
            game.refresh();
            break;

        case 1:
            boardRow = 2;
            boardCol = 2;
            bonusTime = 1500L;
            markerRow = (short) randomInt(5);
            markerCol = (short) randomInt(5);
            animStep = 0;
            eventTimer = 5000L;
            actionTimer = 8000L;
            difficulty = 0;
            game.refresh();
            break;

        case 15:
            sortPlayersByBank();
            selectBest();

            // A computer value of 0 marks a human. The command sent depends on whether the best player
            // is human.
            if (computer[bestIndex] == 0)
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
            shuffleTurnOrder();
            finished2 = true;
            break;

        case 2:
            resetSlide();
            showTextDialog(118);

            // With no cursor cell, changeGameState is called again at once and moves on to state 5.
            if (cursor == -1)
            {
                changeGameState((short) 5);
            }

            break;

        case 19:
            bonusTime = 1500L;
            finished = false;
            game.refresh();
            break;

        case 21:
            cardIndex = 0;
            slidePosition = (128 - bankAccount.height) * 1024;
            showTextDialog(AUCTION_PAGES[cardIndex]);
            difficulty = 0;
            game.refresh();
            break;

        case 24:
            resetSlide();
            showTextDialog(190);
            break;

        case 11:
            difficulty = 0;
            finished2 = true;
            game.refresh();
            break;

        case 33:
            resetSlide();
            cardIndex = 0;
            showTextDialog(SUMMARY_PAGES[cardIndex]);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 3;
            game.refresh();
            break;

        case 6:
        case 44:
            birdCount = ratingGrid[boardRow][boardCol];
            flyerCount = ratingGrid[boardRow][boardCol];
            cardIndex = 0;
            bonusTime = 1500L;

            // When round is 0 the type comes from pickRandomType. Otherwise it is picked
            // from 1 to 6.
            if (round == 0)
            {
                buildType = pickRandomType();
            }
            else
            {
                buildType = (short) (1 + randomInt(6));
            }

            loadBuildingSprites();
            buildLevel = 0;
            buildStage = 0;
            break;

        case 4:
            viewMode = 0;

            if (pendingState != 17 && pendingState != 16)
            {
                boardRow = 2;
                boardCol = 2;
            }

            bonusTime = 1500L;

            if (computer[turnOrder[bidderIndex]] != 0)
            {
                dispatchNextState();
            }

            break;

        case 9:
            if (computer[turnOrder[bidderIndex]] != 0)
            {
                dispatchNextState();
            }

            if (boardRow >= 5)
            {
                boardRow = 2;
                boardCol = 2;
            }

            bonusTime = 1500L;
            viewMode = 0;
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
            resetSlide();
            showTextDialog(GAME_START_PAGES[cardIndex]);
            animStep = 0;
            bidderIndex = 0;
            difficulty = 0;
            game.refresh();
            break;

        case 43:
            resetSlide();
            showTextDialog(RESULT_PAGES[humanRank]);
            animStep = 0;
            bidderIndex = 0;
            break;

        case 39:
        {
            log("Entering Next Player");
            int humanCount = 0;

            for (int player = 0; player < 4; ++player)
            {
                if (isPlayerActive(player) && computer[player] == 0)
                {
                    ++humanCount;
                }
            }

            if (humanCount < 2)
            {
                log("Only one player, move on");
                // This sets phase directly, not through changeGameState, so no command is sent and no
                // layout or menus are applied.
                phase = returnState;
                updateSoftKeys();
            }
            else
            {
                log("setting up dialog");
                resetSlide();
                showNumberDialog(146, -3, getTokenNameId(turnOrder[bidderIndex]));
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
            birdCount = ratingGrid[boardRow][boardCol];
            flyerCount = ratingGrid[boardRow][boardCol];
            actionTimer = 3000L;
            break;

        case 17:
            birdCount = ratingGrid[boardRow][boardCol];
            flyerCount = ratingGrid[boardRow][boardCol];
            cardIndex = 0;
            bonusTime = 1500L;
            break;

        case 20:
            birdCount = ratingGrid[boardRow][boardCol];
            flyerCount = ratingGrid[boardRow][boardCol];
            cardIndex = 1;
            bonusTime = 1500L;
            break;

        case 10:
            birdCount = ratingGrid[boardRow][boardCol];
            flyerCount = ratingGrid[boardRow][boardCol];
            bonusTime = 1500L;
            break;

        case 3:
            auctionView = 101;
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
            resetSlide();
            showTextDialog(157);
            break;

        default:
            break;
        }

        if (phase != 4)
        {
            elapsedTime = 0L;
        }
    }

    public final void previousSymbol(int player)
    {
        if (tokenIndex[player] > 0)
        {
            tokenIndex[player]--;
        }
        else
        {
            tokenIndex[player] = 5;
        }

        String message = "decrementing symbol for " + player + " to  " + tokenIndex[player];
        log(message);
        int symbol = Math.abs(random.nextInt() % 6);

        // Give the other players distinct symbols that differ from this player's
        for (int other = 0; other < 4; ++other)
        {
            if (other != player)
            {
                if (symbol == tokenIndex[player])
                {
                    symbol = symbol < 5 ? symbol + 1 : 0;
                }

                tokenIndex[other] = (short) symbol;
                symbol = symbol < 5 ? symbol + 1 : 0;
            }
        }
    }

    public final void nextSymbol(int player)
    {
        if (tokenIndex[player] < 5)
        {
            tokenIndex[player]++;
        }
        else
        {
            tokenIndex[player] = 0;
        }

        String message = "incrementing symbol for " + player + " to  " + tokenIndex[player];
        log(message);
        int symbol = Math.abs(random.nextInt() % 6);

        // Give the other players distinct symbols that differ from this player's
        for (int other = 0; other < 4; ++other)
        {
            if (other != player)
            {
                if (symbol == tokenIndex[player])
                {
                    symbol = symbol < 5 ? symbol + 1 : 0;
                }

                tokenIndex[other] = (short) symbol;
                symbol = symbol < 5 ? symbol + 1 : 0;
            }
        }
    }

    public final void setHumanPlayer(int player)
    {
        // A computer value of 0 marks the human player. Any other value marks an AI, and only AIs are
        // started with dispatchNextState.
        for (int index = 0; index < computer.length; ++index)
        {
            computer[index] = index == player ? (short) 0 : (short) 1;
        }
    }

    public final void sendCommand(short command)
    {
        game.sendCommand(command);
    }

    public final void loadBuildingSprites()
    {
        if (lastPropertyIndex != buildType)
        {
            if (buildType >= 7)
            {
                bgOverlay = new ScrollArrow(BUILDING_NAMES[buildType], 1, 1);
            }
            else
            {
                bgOverlay = new ScrollArrow(BUILDING_NAMES[buildType], 1, 6);
                bgTiles = new ScrollArrow("r" + BUILDING_NAMES[buildType], 1, 3);
            }

            lastPropertyIndex = buildType;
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
            // bidderIndex runs from 0 to 3 through turnOrder, which gives the turn order of players.
            switch (returnState)
            {
            case 4:
                if (bidderIndex < 3)
                {
                    phase = returnState;
                    bidderIndex++;

                    if (computer[turnOrder[bidderIndex]] != 0)
                    {
                        nextBuildTurn();
                    }
                    else
                    {
                        returnState = phase;
                        changeGameState((short) 39);
                    }
                }
                else
                {
                    bidderIndex = 0;

                    if (showTutorial && round == humanPlayer)
                    {
                        changeGameState((short) 23);
                    }
                    else
                    {
                        changeGameState((short) 8);
                    }
                }

                break;

            case 9:
                if (bidderIndex < 3)
                {
                    phase = returnState;
                    bidderIndex++;

                    if (computer[turnOrder[bidderIndex]] != 0)
                    {
                        nextManageTurn();
                    }
                    else
                    {
                        returnState = phase;
                        changeGameState((short) 39);
                    }
                }
                else if (showTutorial && round == humanPlayer)
                {
                    changeGameState((short) 33);
                }
                else
                {
                    changeGameState((short) 30);
                }

                break;
            }

            break;
        }
    }

    public final void nextBuildTurn()
    {
        if (computer[turnOrder[bidderIndex]] == 0)
        {
            log("Going to Next Phase from build");
            returnState = phase;
            changeGameState((short) 40);
        }
        else
        {
            viewMode = 0;

            if (isPlayerActive(turnOrder[bidderIndex]))
            {
                tryBuyProperty(turnOrder[bidderIndex]);
                log(" 3 Incrementing m_Localturnindex " + bidderIndex);
            }

            log(" 3 Incrementing m_Localturnindex " + bidderIndex);

            if (bidderIndex == 3)
            {
                bidderIndex = 0;

                if (showTutorial && round == humanPlayer)
                {
                    changeGameState((short) 23);
                }
                else
                {
                    changeGameState((short) 8);
                }
            }
            else if (computer[turnOrder[bidderIndex + 1]] != 0)
            {
                ++bidderIndex;
                log("Another turn! " + phase + "- Player = " + turnOrder[bidderIndex] + " at index " + bidderIndex);
                dispatchNextState();
            }
            else
            {
                ++bidderIndex;
                log("Player turn! " + phase + "- Player = " + turnOrder[bidderIndex] + " at index " + bidderIndex);
                returnState = phase;
                changeGameState((short) 39);
            }
        }
    }

    public final void nextManageTurn()
    {
        if (computer[turnOrder[bidderIndex]] == 0)
        {
            log("Going to Next Phase from manage");
            returnState = phase;
            changeGameState((short) 40);
        }
        else
        {
            viewMode = 0;
            log("managing for " + turnOrder[bidderIndex]);

            if (isPlayerActive(turnOrder[bidderIndex]))
            {
                log("setting prices for " + turnOrder[bidderIndex]);
                updatePropertyValues(turnOrder[bidderIndex]);
            }

            log(" 2 Incrementing m_Localturnindex " + bidderIndex);

            if (bidderIndex == 3)
            {
                if (showTutorial && round == humanPlayer)
                {
                    changeGameState((short) 33);
                }
                else
                {
                    changeGameState((short) 30);
                }
            }
            else if (computer[turnOrder[bidderIndex + 1]] != 0)
            {
                ++bidderIndex;
                log("Another turn! " + phase + "- Player = " + turnOrder[bidderIndex] + " at index " + bidderIndex);
                dispatchNextState();
            }
            else
            {
                ++bidderIndex;
                log("Player turn! " + phase + "- Player = " + turnOrder[bidderIndex] + " at index " + bidderIndex);
                returnState = phase;
                changeGameState((short) 39);
            }
        }
    }

    public final boolean tryBuyProperty(int player)
    {
        boolean noCompleteGroup = true;

        for (short row = 0; row < 6; ++row)
        {
            for (short col = 0; col < 5; ++col)
            {
                if (cellTypes[row][col] != -1 && ownerGrid[row][col] == player && allCellsMatch(colorGrid[col][row], player))
                {
                    noCompleteGroup = false;
                }
            }
        }

        for (short row = 0; row < 6; ++row)
        {
            for (short col = 0; col < 5; ++col)
            {
                if (ownerGrid[row][col] == player && cellTypes[row][col] == -1 && !isRailroadOrUtility(row, col) && cash[player] >= buildCost(0, 0))
                {
                    if (round == 0)
                    {
                        buildType = pickRandomType();
                    }
                    else if (noCompleteGroup)
                    {
                        buildType = (short) (randomInt(6) + 1);
                    }
                    else
                    {
                        buildType = (short) randomInt(7);
                    }

                    buildLevel = (short) randomInt(3);
                    buildStage = (short) randomInt(3);

                    // Lower the build options until the player can afford them
                    while (buildCost(buildLevel, buildStage) >= cash[player])
                    {
                        if (buildLevel <= 0 && buildStage <= 0)
                        {
                            break;
                        }

                        if (randomInt(2) == 0)
                        {
                            if (buildLevel > 0)
                            {
                                --buildLevel;
                            }
                            else if (buildStage > 0)
                            {
                                --buildStage;
                            }
                        }
                        else if (buildStage > 0)
                        {
                            --buildStage;
                        }
                        else if (buildLevel > 0)
                        {
                            --buildLevel;
                        }

                        log("Decreasing price to " + buildCost(buildLevel, buildStage));
                    }

                    boolean bought = false;

                    if (cash[player] >= buildCost(buildLevel, buildStage))
                    {
                        buyProperty(player, row, col, buildType, buildLevel, buildStage);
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
        ownerGrid[row][col] = owner;

        // colorGrid is indexed column first, the reverse of ownerGrid.
        if (allCellsMatch(colorGrid[col][row], ownerGrid[row][col]))
        {
            ownerGrid[row][col] = -1;
            return true;
        }
        else if (countOwned(colorGrid[col][row], owner) == 1)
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
            if (owner != turnOrder[index] && tryAssignOwner(row, col, turnOrder[index]))
            {
                return true;
            }
        }

        return false;
    }

    public final void placeAiBid()
    {
        int interest = 60;
        int topBank = 1;

        if (computer[turnOrder[bidderIndex]] != 0)
        {
            if (isPlayerActive(turnOrder[bidderIndex]) && cash[turnOrder[bidderIndex]] - 0 > currentBid + currentBid / 10 + 1)
            {
                int previousBid = currentBid;
                int row = cursor / 5;
                int col = cursor % 5;

                if (tryAssignOwner(row, col, turnOrder[bidderIndex]))
                {
                    interest += 50;
                }
                else if (isOwnedByOtherPlayer(row, col, turnOrder[bidderIndex]))
                {
                    interest += 50;
                }

                if (isRailroadOrUtility(row, col))
                {
                    interest += 50;
                }

                if (currentBid < cash[turnOrder[bidderIndex]] / 3)
                {
                    interest += 15;
                }

                if (randomInt(100) < interest)
                {
                    if (bidderIndex == 3)
                    {
                        bidIndex = 3;
                        ++currentBid;
                    }
                    else
                    {
                        bidIndex = bidderIndex;
                        currentBid += randomInt(cash[turnOrder[bidderIndex]] / 6) + cash[turnOrder[bidderIndex]] / 6;
                        log("My Bid is :" + currentBid);

                        while (interest > 80)
                        {
                            currentBid += randomInt(cash[turnOrder[bidderIndex]] / 6) + cash[turnOrder[bidderIndex]] / 6;
                            log("Ratcheting up bid based on demand:" + currentBid);
                            interest -= 40;
                        }

                        for (int later = bidderIndex + 1; later < 4; ++later)
                        {
                            if (cash[turnOrder[later]] > topBank)
                            {
                                topBank = cash[turnOrder[later]];
                            }
                        }

                        if (topBank < currentBid)
                        {
                            currentBid = topBank + 1;
                            log("Ratcheting down bid to top bank value:" + currentBid);

                            if (currentBid < previousBid)
                            {
                                currentBid = previousBid + 1;
                                log("Whoops too low! Needs to be:" + currentBid);
                            }
                        }

                        if (currentBid > cash[turnOrder[bidderIndex]] - 0)
                        {
                            currentBid = cash[turnOrder[bidderIndex]] - 0;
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

        bidAmount = currentBid + 1;
    }

    public ScrollArrow blockStreets;
    public ScrollArrow icon;
    public ScrollArrow soldArrow;
    public Image boardLayer;
    public boolean[] m_Flags;
    public int[] animLength;
    public int[] cloudOffsetX;
    public int[] cloudOffsetY;
    public int[] cloudTargetX;
    public int[] cloudTargetY;
    public int[] directions;

    // grid positions (row, column) of the four squares in row 5, two values per square
    public static final int[] OFFSETS = {2, -1, 2, 5, 5, 2, -1, 2};

    public final void paintBoard(Graphics graphics)
    {
        // Anchor 0x14 is TOP|LEFT. backgroundImage starts 32 px down.
        graphics.drawImage(backgroundImage, 0, 32, 0x14);
        graphics.setColor(0);
        graphics.drawRect(-1, 32, backgroundImage.getWidth() + 1, backgroundImage.getHeight() - 1);

        // Clouds are drawn after backgroundImage but before backgroundImage2 and boardLayer, so those layers cover them.
        for (int i = 0; i < cloudCount; i++)
        {
            // Moves from cloudOffsetY toward cloudTargetY as animStart falls from
            // animLength to 0. Multiplying before dividing keeps integer precision.
            // Example: offset 10, target 50, length 1000, start 250 gives 10 + 40*750/1000 = 40.
            // animLength[i] must be nonzero or the division throws ArithmeticException.
            int cloudY = 32 - cloudSprite.height / 2 + cloudOffsetY[i] + (cloudTargetY[i] - cloudOffsetY[i]) * (animLength[i] - animStart[i]) / animLength[i];
            int cloudX = 0 - cloudSprite.width / 2 + cloudOffsetX[i] + (cloudTargetX[i] - cloudOffsetX[i]) * (animLength[i] - animStart[i]) / animLength[i];
            boolean mirrored;

            if ((directions[i] == 3) && (verticalDirections[i] == 1))
            {
                mirrored = true;
            }
            else if ((directions[i] == -3) && (verticalDirections[i] == 1))
            {
                mirrored = false;
            }
            else if ((directions[i] == 3) && (verticalDirections[i] == -1))
            {
                // hidden while behind the upper half of the boardLayer
                if (cloudY < 51 + backgroundImage2.getHeight() / 2)
                {
                    continue;
                }
                mirrored = false;
            }
            else
            {
                if (cloudY < 51 + (backgroundImage2.getHeight() >> 3))
                {
                    continue;
                }
                mirrored = true;
            }
            if (mirrored)
            {
                cloudSprite.drawMirrored(graphics, cloudX, cloudY);
            }
            else
            {
                cloudSprite.draw(graphics, cloudX, cloudY);
            }
        }
        graphics.drawImage(backgroundImage2, 34, 51, 0x14);
        graphics.drawImage(boardLayer, 68, 130, 0x14);
        int dx = 0;
        int dy = 0;

        // Each phase picks its panel. An unknown phase is only logged and the rest of the boardLayer is
        // still drawn. Cases 4, 16 and 9 read ownerGrid at the current square, so
        // boardRow and boardCol must be in range there.
        switch (phase)
        {
            case 1:
            case 31:
            {
                drawDetailPanel(graphics, 53, 0, false, -1, -1, -1, false);
                break;
            }
            case 4:
            case 16:
            {
                switch (viewMode)
                {
                    case 2:
                        drawDetailPanel(graphics, 55, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
                        break;
                    case 3:
                        drawDetailPanel(graphics, 58, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
                        break;
                    default:
                        drawDetailPanel(graphics, 59, 1, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
                        break;
                }
                break;
            }
            case 5:
            {
                drawDetailPanel(graphics, 59, 1, false, -1, -1, -1, true);
                break;
            }
            case 8:
            {
                drawDetailPanel(graphics, 54, 2, false, -1, -1, -1, true);
                break;
            }
            case 9:
            {
                switch (viewMode)
                {
                    case 2:
                        drawDetailPanel(graphics, 55, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
                        break;
                    case 3:
                        drawDetailPanel(graphics, 58, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
                        break;
                    default:
                        drawDetailPanel(graphics, 54, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], true);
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
                drawDetailPanel(graphics, 68, 3, false, -1, -1, -1, true);
                break;
            }
            case 22:
            {
                drawDetailPanel(graphics, 60, 1, false, -1, -1, -1, true);
                break;
            }
            case 23:
            {
                drawDetailPanel(graphics, 60, 2, false, -1, -1, -1, true);
                break;
            }
            case 24:
            {
                drawDetailPanel(graphics, 64, 1, false, -1, -1, -1, false);
                break;
            }
            case 32:
            {
                drawDetailPanel(graphics, 60, 0, false, -1, -1, -1, true);
                break;
            }
            case 33:
            {
                drawDetailPanel(graphics, 60, 3, false, -1, -1, -1, true);
                break;
            }
            case 39:
            {
                drawDetailPanel(graphics, 144, bannerIndex(), false, -1, -1, -1, true);
                break;
            }
            case 40:
            {
                drawDetailPanel(graphics, 145, bannerIndex(), false, -1, -1, -1, true);
                break;
            }
            case 41:
            {
                drawDetailPanel(graphics, 47, 0, false, -1, -1, -1, false);
                break;
            }
            default:
            {
                log("unknown state = " + phase);
                break;
            }
        }

        int cursorOffsetY = 6 - cursorSprite.height / 2;
        if (isCursorPhase())
        {
            if (boardRow < 5 && boardCol < 5)
            {
                dx = (boardRow - boardCol) * 13;
                dy = (boardRow + boardCol) * 6;
                // The cursor blinks, using frame 0 while bonusTime is above 750 and frame 1
                // otherwise.
                cursorSprite.setFrame((bonusTime > 750L) ? 0 : 1, 0);
                cursorSprite.draw(graphics, 54 + dx, 70 + dy + cursorOffsetY);
            }
            else if (boardRow == 5)
            {
                int projectedRow = OFFSETS[0];
                int projectedCol = OFFSETS[1];
                if (boardCol > 0 && boardCol < 4)
                {
                    projectedRow = OFFSETS[boardCol * 2];
                    projectedCol = OFFSETS[boardCol * 2 + 1];
                }
                dx = (projectedRow - projectedCol) * 13;
                dy = (projectedRow + projectedCol) * 6;
                cursorSprite.setFrame((bonusTime > 750L) ? 0 : 1, 0);
                cursorSprite.draw(graphics, 54 + dx, 70 + dy + cursorOffsetY);
            }
        }

        // Value 0 draws the normal boardLayer with buildings and owner markers. Otherwise 1 shows owner
        // markers, 2 rent bars and 3 net profit bars, and higher values draw no bars.
        if (viewMode == 0)
        {
            buildingsMap.setFrame(0, 10);
            dx = (OFFSETS[0] - OFFSETS[1]) * 13;
            dy = (OFFSETS[0] + OFFSETS[1]) * 6;
            buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);

            dx = (OFFSETS[6] - OFFSETS[7]) * 13;
            dy = (OFFSETS[6] + OFFSETS[7]) * 6;
            buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);

            for (int m = 0; m < 5; m++)
            {
                for (int n = 0; n < 5; n++)
                {
                    if (isUtility(m, n))
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        buildingsMap.setFrame(0, n - 1);
                        buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);
                    }
                    else if (buildingLevel[m][n] != -1)
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        buildingsMap.setFrame(0, 3 + buildingLevel[m][n]);
                        buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);
                    }
                }
            }
            buildingsMap.setFrame(0, 10);
            dx = (OFFSETS[2] - OFFSETS[3]) * 13;
            dy = (OFFSETS[2] + OFFSETS[3]) * 6;
            buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);

            dx = (OFFSETS[4] - OFFSETS[5]) * 13;
            dy = (OFFSETS[4] + OFFSETS[5]) * 6;
            buildingsMap.draw(graphics, 54 + dx + 1, 58 + dy);

            if (elapsedTime > 0L)
            {
                int dir = (int) (elapsedTime / 500L % 4L);
                soldArrow.setFrame(dir, 0);
                // soldRow and soldCol act as row and column in the
                // same projection, shifted 6 px right. dy centres soldArrow in a 6 px band.
                dx = (soldRow - soldCol) * 13 + 6;
                dy = (soldRow + soldCol) * 6 + (6 - soldArrow.height) / 2;
                soldArrow.draw(graphics, 54 + dx, 58 + dy);
            }
            if (phase == 1 && eventTimer > 0L)
            {
                // Same projection, with markerRow and markerCol as row and
                // column.
                dx = (markerRow - markerCol) * 13;
                dy = (markerRow + markerCol) * 6;
                markerSprite.setFrame(animStep, 0);
                markerSprite.draw(graphics, 60 + dx, 72 + dy);
                for (int m = 0; m < 5; m++)
                {
                    for (int n = 0; n < 5; n++)
                    {
                        dx = (m - n) * 13;
                        dy = (m + n) * 6;
                        if (ownerGrid[m][n] < animStep)
                        {
                            markerSprite.setFrame(ownerGrid[m][n], 0);
                            markerSprite.draw(graphics, 60 + dx, 72 + dy);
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
                            // turnOrder[bidderIndex]. Unbuilt squares, railroads and utilities stay visible,
                            // while other built squares blink.
                            if (ownerGrid[m][n] == turnOrder[bidderIndex])
                            {
                                dx = (m - n) * 13;
                                dy = (m + n) * 6;
                                if (buildingLevel[m][n] == -1)
                                {
                                    markerSprite.setFrame(ownerGrid[m][n], 0);
                                    markerSprite.draw(graphics, 60 + dx, 72 + dy);
                                }
                                else if (isRailroadOrUtility(m, n) || bonusTime > 750L)
                                {
                                    markerSprite.setFrame(ownerGrid[m][n], 0);
                                    markerSprite.draw(graphics, 60 + dx, 59 + dy);
                                }
                            }
                        }
                        else if (ownerGrid[m][n] != -1)
                        {
                            dx = (m - n) * 13;
                            dy = (m + n) * 6;
                            // Unbuilt squares put the marker on the ground at y 72. Built squares
                            // lift it 13 px to 59 so it sits on the buildings.
                            boolean unbuilt = (buildingLevel[m][n] == -1);
                            if (phase == 1)
                            {
                                // In phase 1 only unbuilt owned squares show markers. They blink:
                                // shown while bonusTime is above 750, hidden otherwise.
                                if (buildingLevel[m][n] == -1 && bonusTime > 750L)
                                {
                                    markerSprite.setFrame(ownerGrid[m][n], 0);
                                    markerSprite.draw(graphics, 60 + dx, (unbuilt ? 72 : 59) + dy);
                                }
                            }
                            else if (ownerGrid[m][n] == turnOrder[bidderIndex] && !isUtility(m, n))
                            {
                                if (bonusTime > 750L)
                                {
                                    markerSprite.setFrame(ownerGrid[m][n], 0);
                                    markerSprite.draw(graphics, 60 + dx, (unbuilt ? 72 : 59) + dy);
                                }
                            }
                            else
                            {
                                markerSprite.setFrame(ownerGrid[m][n], 0);
                                markerSprite.draw(graphics, 60 + dx, (unbuilt ? 72 : 59) + dy);
                            }
                        }
                    }
                }

                if ((phase == 9) || (phase == 4))
                {
                    for (int m = 0; m < 4; m++)
                    {
                        short owner = ownerGrid[5][m];
                        if (phase != 9 || owner == turnOrder[bidderIndex])
                        {
                            int offsetIndex = m * 2;
                            dx = (OFFSETS[offsetIndex] - OFFSETS[offsetIndex + 1]) * 13;
                            dy = (OFFSETS[offsetIndex] + OFFSETS[offsetIndex + 1]) * 6;
                            if (owner >= 0 && owner < 4)
                            {
                                markerSprite.setFrame(owner, 0);
                                markerSprite.draw(graphics, 60 + dx, 59 + dy);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            int maxProp = 1;
            for (int m = 0; m < 5; m++)
            {
                for (int n = 0; n < 5; n++)
                {
                    switch (viewMode)
                    {
                        case 3:
                            if (Math.abs(lastIncome[m][n] - lastUpkeep[m][n]) > maxProp)
                            {
                                maxProp = Math.abs(lastIncome[m][n] - lastUpkeep[m][n]);
                            }
                            break;
                        default:
                            if (ratingGrid[m][n] > maxProp)
                            {
                                maxProp = ratingGrid[m][n];
                            }
                            break;
                    }
                }
            }
            for (int m = 0; m < 6; m++)
            {
                // Row 5 has only four squares, so (5, 4) is skipped. buildingLevel and
                // ownerGrid need six rows.
                for (int n = 0; n < 5 && (m != 5 || n != 4); n++)
                {
                    if (viewMode == 1 || buildingLevel[m][n] != -1 && ownerGrid[m][n] != -1)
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
                        int segments;
                        switch (viewMode)
                        {
                            case 2:
                                if (isRailroadOrUtility(m, n))
                                {
                                    segments = 0;
                                    break;
                                }
                                segments = 1;
                                if (ratingGrid[m][n] * 100 / maxProp > 50)
                                {
                                    segments++;
                                    if (ratingGrid[m][n] * 100 / maxProp > 85)
                                    {
                                        segments++;
                                    }
                                }
                                break;
                            case 3:
                                segments = 1;
                                if (lastIncome[m][n] - lastUpkeep[m][n] >= 0)
                                {
                                    segments = 1 + Math.abs(lastIncome[m][n] - lastUpkeep[m][n]) * 2 / maxProp;
                                }
                                break;
                            default:
                                segments = 0;
                                break;
                        }
                        if (viewMode > 1)
                        {
                            int segmentHeight = bonusSprite.height;
                            if (segments == 1)
                            {
                                bonusSprite.setFrame(0, 0);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 1 * segmentHeight);
                                bonusSprite.setFrame(0, 1);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy);
                            }
                            else if (segments == 2)
                            {
                                bonusSprite.setFrame(1, 0);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 2 * segmentHeight);
                                bonusSprite.setFrame(1, 2);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 1 * segmentHeight);
                                bonusSprite.setFrame(1, 1);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy);
                            }
                            else if (segments == 3)
                            {
                                bonusSprite.setFrame(2, 0);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 3 * segmentHeight);
                                bonusSprite.setFrame(2, 2);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 2 * segmentHeight);
                                bonusSprite.setFrame(2, 2);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy - 1 * segmentHeight);
                                bonusSprite.setFrame(2, 1);
                                bonusSprite.draw(graphics, 60 + dx, 72 + dy);
                            }
                        }
                        else
                        {
                            markerSprite.setFrame(ownerGrid[m][n], 0);
                            markerSprite.draw(graphics, 60 + dx, 72 + dy);
                        }
                    }
                }
            }
            for (int m = 0; m < 6; m++)
            {
                for (int n = 0; n < 5 && (m != 5 || n != 4); n++)
                {
                    if (buildingLevel[m][n] != -1 && ownerGrid[m][n] != -1)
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
                        switch (viewMode)
                        {
                            case 2:
                                font.drawChunk(0);
                                font.setCurrentText("" + ratingGrid[m][n]);
                                font.drawCurrentText(67 + dx, 70 + dy - 1, 17);
                                font.drawChunk(1);
                                font.drawCurrentText(67 + dx + 1, 70 + dy, 17);
                                break;
                            case 3:
                                font.drawChunk(0);
                                font.setCurrentText("" + (lastIncome[m][n] - lastUpkeep[m][n]));
                                font.drawCurrentText(67 + dx, 70 + dy - 1, 17);
                                font.drawChunk(1);
                                font.drawCurrentText(67 + dx + 1, 70 + dy, 17);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            font.drawChunk(0);
        }

        if (isCursorPhase())
        {
            if (boardRow < 5 && boardCol < 5)
            {
                // The second cursor pass draws 11 px higher over a built square so it shows above
                // the buildings drawn since the first pass. This happens only when viewMode is
                // below 1.
                if (buildingLevel[boardRow][boardCol] != -1 && viewMode < 1)
                {
                    dx = (boardRow - boardCol) * 13;
                    dy = (boardRow + boardCol) * 6;
                    cursorSprite.setFrame((bonusTime > 750L) ? 0 : 1, 0);
                    cursorSprite.draw(graphics, 54 + dx, 59 + dy + cursorOffsetY);
                }
            }
            else if (boardRow == 5)
            {
                int projectedRow = OFFSETS[0];
                int projectedCol = OFFSETS[1];
                if (boardCol > 0 && boardCol < 4)
                {
                    projectedRow = OFFSETS[boardCol * 2];
                    projectedCol = OFFSETS[boardCol * 2 + 1];
                }
                dx = (projectedRow - projectedCol) * 13;
                dy = (projectedRow + projectedCol) * 6;
                cursorSprite.setFrame((bonusTime > 750L) ? 0 : 1, 0);
                cursorSprite.draw(graphics, 54 + dx, 59 + dy + cursorOffsetY);
            }
        }
    }

    public final void paintBuildTimer(Graphics graphics)
    {
        int distance = (4 + 2 * buildLevel);
        // Centres buildings on a 128 px wide screen.
        int x = (128 - buildings.width) / 2;

        // The background is two stacked blockStreets tiles on the left with their mirror on the right,
        // starting 10 px above the top.
        blockStreets.draw(graphics, 0, 0 - 10);
        blockStreets.draw(graphics, 0, 0 - 10 + blockStreets.height);
        blockStreets.drawMirrored(graphics, 0 + blockStreets.width, 0 - 10);
        blockStreets.drawMirrored(graphics, 0 + blockStreets.width, 0 - 10 + blockStreets.height);

        graphics.setColor(0);

        int y = 108;
        // Each 1000/distance ms of actionTimer removes one of distance pieces. Example: buildLevel 3
        // gives distance 10 and a 100 ms step, so actionTimer 350 leaves 10 - 3 = 7. A distance
        // of 0 or above 1000 makes the step 0 and the division throws.
        int buildCount = (int) (distance - actionTimer / (1000 / distance));
        log("BuildingIndex, m_BuildTimer " + buildCount + "," + actionTimer);
        y -= 14;
        // Pieces go in pairs. Each pass draws an upper and a lower frame 10 px apart and moves up
        // half a bgOverlay height, and an odd count adds one upper frame. Example: 7 pieces give three
        // pairs plus one.
        for (int j = 0; j < buildCount - 1; j += 2)
        {
            buildings.setFrame(0, 0);
            buildings.draw(graphics, x, y);
            buildings.setFrame(0, 1);
            buildings.draw(graphics, x, y + 10);
            y -= (bgOverlay.height / 2);
        }
        if (buildCount % 2 == 1)
        {
            buildings.setFrame(0, 0);
            buildings.draw(graphics, x, y);
        }
        // From three pieces on, bgOverlay frames overlay the stack: a base at y 108, then buildCount/2 -
        // 2 more, each 20 px higher. Example: 7 pieces add one more.
        if (buildCount > 2)
        {
            int overlayX = (128 - bgOverlay.width) / 2;
            bgOverlay.setFrame(0, buildStage);
            bgOverlay.draw(graphics, overlayX, 108);
            int overlayY = 108 - bgOverlay.height / 2;
            for (int j = 0; j < buildCount / 2 - 2; j++)
            {
                bgOverlay.setFrame(0, buildStage + 3);
                bgOverlay.draw(graphics, overlayX, overlayY);
                overlayY -= 20;
            }
        }
        drawDetailPanel(graphics, 59, 1, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
    }

    public final void paintPanel(Graphics graphics, boolean shiftUp)
    {
        int top = 0;
        int left = 0;
        blockStreets.draw(graphics, 0, 0 - 10);
        blockStreets.draw(graphics, 0, 0 - 10 + blockStreets.height);
        blockStreets.drawMirrored(graphics, 0 + blockStreets.width, 0 - 10);
        blockStreets.drawMirrored(graphics, 0 + blockStreets.width, 0 - 10 + blockStreets.height);

        int foregroundY = 0;
        if (shiftUp)
            foregroundY = top - 5 * font.getLineHeight();
        int overlayX = 64 - bgOverlay.width / 2;
        int overlayY = 160 - bgOverlay.height - 12;
        if (shiftUp)
            overlayY -= 5 * font.getLineHeight();
        if (shiftUp)
            overlayY -= 5 * font.getLineHeight();
        bgOverlay.draw(graphics, overlayX, overlayY);
        drawBirds(graphics, left, foregroundY);
        switch (phase)
        {
            case 6:
            case 44:
                drawDetailPanel(graphics, 66, 1, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 7:
                drawDetailPanel(graphics, 64, 1, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 10:
                drawDetailPanel(graphics, 55, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 12:
            case 34:
            case 36:
            case 37:
                drawDetailPanel(graphics, 68, 3, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 17:
                drawDetailPanel(graphics, 67, 1, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 20:
                drawDetailPanel(graphics, 65, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            case 23:
                drawDetailPanel(graphics, 54, 2, false, boardRow, boardCol, ownerGrid[boardRow][boardCol], false);
                return;
            default:
                log("unknown state ==" + phase);
                return;
        }
    }

    public ScrollArrow boardSprites;
    public ScrollArrow counterSprite;
    public int[] maxValues;
    public int[] currentValues;
    public static final int[] PLAYER_COLORS_ALT = new int[]{23599, 9721874, 17521, 10064128};
    public static final int[][] LABEL_IDS = new int[][]{{76, 77, 78, 79, 80, 69},
        {81, 82, 75, 83, 84, 70}, {85, 86, 74, 87, 88, 71},
        {94, 95, 73, 96, 97, 72}, {89, 90, 91, 92, 93, -1}};
    public static final int[] TEXT_IDS_B = new int[]{103, 105, 107};
    public static final int[] GOODS_TEXT_IDS = new int[]{121, 122, 123, 124, 125, 126, 127};

    public final void drawBoard(Graphics gc, boolean shiftUp) {
        loadBuildingSprites();
        int renderY = -10;
        if (shiftUp) {
            renderY = -10 - (5 * this.font.getLineHeight());
        }
        this.blockStreets.draw(gc, 0, renderY);
        this.blockStreets.draw(gc, 0, renderY + this.blockStreets.height);
        this.blockStreets.drawMirrored(gc, 0 + this.blockStreets.width, renderY);
        this.blockStreets.drawMirrored(gc, 0 + this.blockStreets.width, renderY + this.blockStreets.height);
        drawFlyers(gc, 0, renderY, true);
        int foregroundY = 0;
        if (shiftUp) {
            foregroundY = 0 - (5 * this.font.getLineHeight());
        }
        int layoutType = 0;
        int tileY = 108;
        if (shiftUp) {
            tileY = 108 - (5 * this.font.getLineHeight());
        }
        if (LAYOUT_TYPES[boardCol][boardRow] < 3) {
            layoutType = LAYOUT_TYPES[boardCol][boardRow];
        }
        this.cardSprite.setFrame(layoutType, 0);
        this.cardSprite.draw(gc, 12, tileY - this.cardSprite.height + 20 - 2);
        this.cardSprite.draw(gc, 116 - this.cardSprite.width, tileY - this.cardSprite.height + 20 - 2);
        int overlayX = (128 - this.bgOverlay.width) / 2;
        // Overlay tiles start one 20 px step above the base tile. For example, unshifted with
        // buildLevel 2, they are drawn at y=88 and y=68, and the base overlay is drawn at 108.
        tileY = tileY - 20;
        gc.setClip(0, 0, 128, 160);
        this.bgOverlay.setFrame(0, this.buildStage + 3);
        // one overlay tile per level, stacked upwards
        for (int level = 0; level < this.buildLevel; level++) {
            this.bgOverlay.draw(gc, overlayX, tileY);
            tileY -= 20;
        }
        if (this.buildType < 7) {
            // This places the top tile just above the stacked overlays. It works out to 128 - tile
            // height - 20 * buildLevel, and moves up by the same five lines as the rest when shiftUp is
            // set.
            int topTileY = 120 - this.bgTiles.height - 12 + 20 - (20 * this.buildLevel);
            if (shiftUp) {
                topTileY -= 5 * this.font.getLineHeight();
            }
            this.bgTiles.setFrame(0, this.buildStage);
            this.bgTiles.draw(gc, (128 - this.bgTiles.width) / 2, topTileY);
        }
        int baseY = 108;
        if (shiftUp) {
            baseY = 108 - (5 * this.font.getLineHeight());
        }
        this.bgOverlay.setFrame(0, this.buildStage);
        this.bgOverlay.draw(gc, overlayX, baseY);
        drawBirds(gc, 0, foregroundY);
        this.counterSprite.setFrame(layoutType, 0);
        int counterX = (128 - this.counterSprite.width) / 2;
        this.counterSprite.draw(gc, counterX, baseY - this.counterSprite.height + 40 + 10);
        drawFlyers(gc, 0, foregroundY, false);
        switch (this.phase) {
            case 6:
            case 44:
                if (this.cellTypes[this.boardRow][this.boardCol] == -1) {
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
        int cost = buildCost(this.buildLevel, this.buildStage);
        int pulse = 0;
        int panelHeight = (8 * this.font.getLineHeight()) + 1;
        int panelTop = 160 - panelHeight;
        gc.setColor(12443819);
        gc.fillRect(2, panelTop, 124, panelHeight);
        gc.setColor(0);
        gc.drawRect(1, panelTop - 1, 125, panelHeight + 1);
        gc.drawRect(0, panelTop - 2, 127, panelHeight + 3);
        this.font.drawNumber(133, -4, cost, 64, panelTop + 2, 17);
        int tabX = 4;
        int tabY = 160 - 5 * this.font.getLineHeight() - 14;
        int tabHeight = this.font.getLineHeight() + 5;
        // four numbered tabs, the selected one highlighted
        for (int tab = 0; tab < 4; tab++) {
            if (tab == this.cardIndex) {
                drawLevelBar(gc, 1, tabX, tabY, 30, tabHeight, true);
            } else {
                gc.setColor(PLAYER_COLORS_ALT[1]);
                gc.fillRect(tabX, tabY, 30, tabHeight);
                gc.setColor(0);
                gc.drawRect(tabX, tabY, 29, tabHeight - 1);
            }
            if (tab != this.cardIndex) {
                this.font.drawChunk(2);
            }
            this.font.setCurrentText("" + (tab + 1));
            this.font.drawCurrentText(tabX + 15, tabY + 2, 17);
            this.font.drawChunk(0);
            tabX += 30;
        }
        int frameY = (160 - (5 * this.font.getLineHeight())) - 14;
        int frameHeight = 15 + (3 * this.font.getLineHeight());
        if (this.cash[this.turnOrder[this.bidderIndex]] >= cost) {
            gc.setColor(0);
        } else {
            gc.setColor(16711680);
        }
        gc.drawRect(1, frameY, 125, frameHeight - 1);
        int boxHeight = (10 + (2 * this.font.getLineHeight())) - 1;
        int lineY = frameY + (this.font.getLineHeight() + 5);
        gc.setColor(16777215);
        gc.fillRect(2, lineY, 124, boxHeight);
        if (this.bonusTime > 750L) {
            pulse = 1;
        }
        if (this.cardIndex < 3) {
            this.arrowSprite.setFrame(4, 0);
            this.arrowSprite.draw(gc, (32 - pulse) - ((3 * this.arrowSprite.width) / 2), lineY + 1);
            this.arrowSprite.setFrame(5, 0);
            this.arrowSprite.draw(gc, 96 + pulse + (this.arrowSprite.width / 2), lineY + 1);
            int nextLineY = lineY + ((this.font.getLineHeight() + 5) - 1);
            int barHeight = this.font.getLineHeight() + 2;
            gc.setColor(12443819);
            gc.fillRect(5, nextLineY - 1, 118, barHeight);
            drawLevelBar(gc, 1, 32, (nextLineY - 2) - (this.font.getLineHeight() + 2), 64, (2 * this.font.getLineHeight()) + 5, false);
            lineY = nextLineY - ((this.font.getLineHeight() + 5) - 1);
        }
        int selectedTab = this.cardIndex;
        if (selectedTab == 1) {
            this.font.drawAt(134, 64, lineY + 1, 17);
            int nextLineY = lineY + ((this.font.getLineHeight() + 5) - 1);
            // TEXT_IDS_B has three entries, so buildLevel must be 0..2 here. GOODS_TEXT_IDS below
            // needs buildType 0..6.
            this.font.drawAt(TEXT_IDS_B[this.buildLevel], 64, nextLineY, 17);
        } else if (selectedTab != 2) {
            if (selectedTab != 3) {
                this.font.drawAt(136, 64, lineY + 1, 17);
                int nextLineY = lineY + ((this.font.getLineHeight() + 5) - 1);
                this.font.drawAt(GOODS_TEXT_IDS[this.buildType], 64, nextLineY, 17);
            } else if (this.cash[this.turnOrder[this.bidderIndex]] >= buildCost(this.buildLevel, this.buildStage)) {
                short[] layout = LocalizedText.layoutHeader(158, 122, (short) 124);
                this.font.drawRows(158, layout, 1, layout[0], 64, lineY + 1, 17);
            } else if (this.bonusTime > 750L) {
                short[] layout = LocalizedText.layoutHeader(117, 122, (short) 124);
                this.font.drawRows(117, layout, 1, layout[0], 64, lineY + 1, 17);
            }
        } else {
            this.font.drawAt(135, 64, lineY + 1, 17);
            drawArrows(gc, this.buildStage, 64, lineY + ((this.font.getLineHeight() + 5) - 1));
        }
    }

    public final void drawMenuButtons(Graphics gc) {
        int rows = 4;
        int rowsHeight = (rows * (this.font.getLineHeight() + 1)) + 8;
        int boxHeight = rowsHeight + (this.font.getLineHeight() + 1);
        int boxTop = 160 - boxHeight;
        int boxWidth = 124;
        int frameHeight = boxHeight - 3;
        drawFramedBox(gc, 2, boxTop, boxWidth, frameHeight, 1);
        int titleY = boxTop + ((this.font.getLineHeight() / 2) - 1);
        this.font.drawAt(67, 64, titleY, 17);
        int firstItemY = titleY + (this.font.getLineHeight() + 1);
        this.font.drawAt(39, 64, firstItemY, 17);
        int secondItemY = firstItemY + (this.font.getLineHeight() + 1);
        this.font.drawAt(40, 64, secondItemY, 17);
        if (this.bonusTime > 750L) {
            gc.setColor(65280);
        } else {
            gc.setColor(17408);
        }
        int highlightTop = 160 - boxHeight + this.font.getLineHeight() / 2 - 1;
        // highlight around the selected entry
        gc.drawRect(5, highlightTop + (this.font.getLineHeight() + 1) + this.cardIndex * (this.font.getLineHeight() + 1), 118, this.font.getLineHeight() + 1);
    }

    public final void drawCardInfo(Graphics gc) {
        drawConfetti(gc);
        drawCardFace(gc, 128, this.computer[this.chosen] == 0, this.bonusTotal);
        this.font.drawNumber(45, -3, getTokenNameId(this.chosen), 64, 43, 17);
        int hintY = 43 + (this.font.getLineHeight() + (this.font.getLineHeight() / 3));
        this.font.drawAt(119, 64, hintY, 17);
    }

    public final void drawDeckList(Graphics graphics) {
        drawConfetti(graphics);
        drawDetailPanel(graphics, 48, 3, false, -1, -1, -1, false);
        int headerY = 33 + this.font.getLineHeight();
        drawHeaderRow(GameCanvas.modeTitleIds[this.mode], headerY);
        graphics.setColor(16777215);
        graphics.fillRect(14, 33, 100, 64);
        drawFramedBox(graphics, 14, 33, 100, 64, -1);
        int titleY = 33 + this.font.getLineHeight();
        this.font.drawNumber(115, -3, getTokenNameId(this.bestIndex), 64, titleY, 17);
        int secondY = titleY + this.font.getLineHeight();
        int rowY = secondY + this.font.getLineHeight();
        graphics.setColor(this.bonusTime > 750L ? 65280 : 17408);
        graphics.drawRect(18, rowY - this.font.getLineHeight() / 3, 92, this.font.getLineHeight() + this.font.getLineHeight() / 3 + 1);
        this.captionIcon.setFrame(this.computer[this.bestIndex] == 0 ? 0 : 1, 0);
        this.captionIcon.draw(graphics, 114 - 2 * this.captionIcon.width / 5, 97 - this.captionIcon.height);
        // ranking holds player indices; each is used to index cash. Inactive players
        // get no row, so later rows move up.
        for (int player = 0; player < 4; player++) {
            if (isPlayerActive(this.ranking[player])) {
                this.font.drawNumber(45, -3, getTokenNameId(this.ranking[player]), 22, rowY, 20);
                this.font.drawNumber(46, -4, this.cash[this.ranking[player]], 102, rowY, 24);
                // extra gap below the first row
                if (player == 0) {
                    rowY += this.font.getLineHeight() / 2;
                }
                rowY += this.font.getLineHeight();
            }
        }
        if (this.hasBuilt) {
            drawHeaderRow(8, 97 + this.font.getLineHeight());
        }
    }

    public final void drawSlotList(Graphics graphics) {
        int column = this.cursor / 5;
        int row = this.cursor % 5;
        int firstActive = this.bidderIndex;
        // first active slot from the current bidder on
        while (firstActive < 3) {
            if (isPlayerActive(this.turnOrder[firstActive])) {
                break;
            }
            firstActive++;
        }
        drawDetailPanel(graphics, 49, 0, true, column, row, this.turnOrder[firstActive], false);
        int rowY = 33;
        for (int bidder = 0; bidder < this.bidderIndex; bidder++) {
            if (this.bidsMade[bidder] != 0) {
                rowY += drawPlayerRow(graphics, bidder, 0, rowY, 129);
            } else {
                rowY += drawPlayerRow(graphics, bidder, 0, rowY, 130);
            }
        }
        if (this.computer[this.turnOrder[this.bidderIndex]] != 0) {
            if (this.bidIndex != this.bidderIndex) {
                rowY += drawPlayerRow(graphics, this.bidderIndex, 0, rowY, 130);
            } else {
                rowY += drawPlayerRow(graphics, this.bidderIndex, 0, rowY, 129);
            }
        } else if (!this.bidOpen) {
            int optionY = rowY + 14;
            rowY += drawPlayerRow(graphics, this.bidderIndex, 0, rowY, -1);
            if (this.computer[this.turnOrder[this.bidderIndex]] == 0 && (this.cash[this.turnOrder[this.bidderIndex]] <= this.currentBid || !isPlayerActive(this.turnOrder[this.bidderIndex]))) {
                this.cardIndex = 1;
            }
            if (this.cardIndex == 0) {
                int highlightX = 128 - this.font.measureText(44) - this.font.measureText(43) - 2 - 8 - 4;
                int highlightY = optionY - 1;
                int highlightWidth = this.font.measureText(43) + 4;
                int highlightHeight = this.font.getLineHeight() + 2;
                if (this.bonusTime > 750L) {
                    graphics.setColor(5583701);
                    graphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                }
            } else {
                int highlightX = 128 - this.font.measureText(44) - 2 - 8;
                int highlightY = optionY - 1;
                int highlightWidth = this.font.measureText(44) + 4;
                int highlightHeight = this.font.getLineHeight() + 2;
                if (this.bonusTime > 750L) {
                    graphics.setColor(5583701);
                    graphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                }
            }
            if (this.cash[this.turnOrder[this.bidderIndex]] > this.currentBid && isPlayerActive(this.turnOrder[this.bidderIndex])) {
                this.font.drawChunk(0);
            } else {
                this.font.drawChunk(2);
            }
            this.font.drawAt(43, 128 - this.font.measureText(44) - 8 - 4, optionY, 24);
            this.font.drawChunk(0);
            this.font.drawAt(44, 128 - this.font.measureText(44) - 8, optionY, 20);
        } else {
            int optionY = rowY + 14;
            rowY += drawPlayerRow(graphics, this.bidderIndex, 0, rowY, -1);
            this.hud.boxY = optionY - (this.font.getLineHeight() / 2);
            this.hud.draw(graphics);
        }
        for (int bidder = this.bidderIndex + 1; bidder < 4; bidder++) {
            rowY += drawPlayerRow(graphics, bidder, 0, rowY, 131);
        }
    }

    public final void showValue(int inputValue) {
        int boxWidth = this.font.measureString("0000000");
        int boxHeight = this.font.getLineHeight() + (this.font.getLineHeight() / 2);
        String text = "" + inputValue;
        this.hud.setup(text, 128 - boxWidth - 8, 0, boxWidth, boxHeight, 6, 1);
    }

    public final void drawPieces(Graphics graphics, boolean showMatches) {
        int column = this.cursor / 5;
        int row = this.cursor % 5;
        drawDetailPanel(graphics, 49, 0, true, column, row, -1, false);
        int playerY = 33;
        for (int player = 0; player < 4; player++) {
            playerY += drawPlayerRow(graphics, player, 0, playerY, -1);
        }
        if (showMatches && this.phase == 3) {
            int rowY = 160 - (22 + 2 * this.font.getLineHeight());
            // list the other cells that share the cursor cell's color
            for (int gridRow = 0; gridRow < 5; gridRow++) {
                for (int gridCol = 0; gridCol < 5; gridCol++) {
                    if (colorGrid[gridRow][gridCol] == colorGrid[row][column] && (gridRow != row || gridCol != column)) {
                        graphics.setColor(colorGrid[gridRow][gridCol]);
                        graphics.fillRect(3, rowY, 123, 18);
                        graphics.setColor(0);
                        graphics.drawRect(3, rowY, 123, 18);
                        this.font.drawAt(LABEL_IDS[gridRow][gridCol], 64, rowY + 5, 17);
                        short owner = this.ownerGrid[gridCol][gridRow];
                        // Only owners 0..3 get a piece icon, because tokenIndex is indexed by
                        // player; any other owner value draws the row without one.
                        if (owner >= 0 && owner < 4) {
                            this.pieceIcons.setFrame(this.tokenIndex[owner], 0);
                            this.pieceIcons.draw(graphics, 5, rowY + ((18 - this.pieceIcons.height) >> 1));
                        }
                        rowY -= 20;
                    }
                }
            }
        }
    }

    public final void drawPieceDetails(Graphics gc) {
        int ownsMatch = 0;
        int column = this.cursor / 5;
        int row = this.cursor % 5;
        // does the current player own another cell of the same color?
        for (int gridRow = 0; gridRow < 5; gridRow++) {
            for (int gridCol = 0; gridCol < 5; gridCol++) {
                if (colorGrid[gridRow][gridCol] == colorGrid[row][column] && (gridRow != row || gridCol != column) && this.turnOrder[this.bidIndex] == this.ownerGrid[gridCol][gridRow]) {
                    ownsMatch = 1;
                    break;
                }
            }
        }
        drawConfetti(gc);
        drawDetailPanel(gc, 49, 0, false, column, row, this.ownerGrid[column][row], false);
        int panelY = 33;
        if (ownsMatch == 0) {
            panelY = (160 - (30 + 3 * this.font.getLineHeight())) / 2;
        }
        int panelTop = panelY;
        int cellColor = colorGrid[row][column];
        gc.setColor(cellColor);
        gc.fillRect(14, panelY, 100, 64 - (2 * this.font.getLineHeight()));
        drawFramedBox(gc, 14, panelY, 100, 64 - (2 * this.font.getLineHeight()), -1);
        int titleY = panelY + this.font.getLineHeight();
        this.font.drawChunk(fontForColour(colorGrid[row][column]));
        this.font.drawNumber(115, -3, getTokenNameId(this.turnOrder[this.bidIndex]), 64, titleY, 17);
        int labelY = titleY + (this.font.getLineHeight() + 4);
        this.font.drawAt(LABEL_IDS[row][column], 64, labelY, 17);
        int bidY = labelY + this.font.getLineHeight();
        this.font.drawNumber(10, -4, this.currentBid, 64, bidY, 17);
        int valueY = bidY + this.font.getLineHeight();
        this.font.drawNumber(9, -4, this.cash[this.turnOrder[this.bidIndex]], 64, valueY, 17);
        int rowY = 160 - (22 + 2 * this.font.getLineHeight());
        for (int gridRow = 0; gridRow < 5; gridRow++) {
            for (int gridCol = 0; gridCol < 5; gridCol++) {
                if (colorGrid[gridRow][gridCol] == colorGrid[row][column] && (gridRow != row || gridCol != column) && this.turnOrder[this.bidIndex] == this.ownerGrid[gridCol][gridRow]) {
                    ownsMatch = 1;
                    gc.setColor(colorGrid[gridRow][gridCol]);
                    gc.fillRect(3, rowY, 123, 18);
                    gc.setColor(0);
                    gc.drawRect(3, rowY, 123, 18);
                    this.font.drawAt(LABEL_IDS[gridRow][gridCol], 64, rowY + 5, 17);
                    short owner = this.ownerGrid[gridCol][gridRow];
                    if (owner >= 0 && owner < 4) {
                        this.pieceIcons.setFrame(this.tokenIndex[owner], 0);
                        this.pieceIcons.draw(gc, 5, rowY + ((18 - this.pieceIcons.height) >> 1));
                    }
                    rowY -= 20;
                }
            }
        }
        this.font.drawChunk(0);
        if (ownsMatch == 1) {
            rowY += 7;
            this.font.drawAt(184, 64, rowY, 17);
        }
        this.captionIcon.setFrame(this.computer[this.turnOrder[this.bidIndex]] == 0 ? 0 : 1, 0);
        this.captionIcon.draw(gc, 114 - this.captionIcon.width / 2, panelTop + (64 - 2 * this.font.getLineHeight()) - this.captionIcon.height);
    }

    public final void drawHeader2(Graphics gc) {
        int titleId = this.drawingCommunity ? 63 : 62;
        boolean isGain = eventTable[this.eventIndex][2] > 0;
        drawCardFace(gc, titleId, isGain, isGain ? 16770070 : 16727808);
        // title drawn twice, offset by one pixel, as a shadow
        this.font.drawChunk(1);
        this.font.drawString(titleId, 8, 38 + (this.font.getLineHeight() / 2));
        this.font.drawChunk(0);
        this.font.drawString(titleId, 7, 38 + (this.font.getLineHeight() / 2));
        if (eventTable[this.eventIndex][1] == -1) {
            this.board.paintItems(gc, null, false);
        } else {
            this.board.paintItemsNoKey(gc, null, false);
        }
        if (this.dialogOpen) {
            gc.setColor(0);
            gc.setClip(0, 0, 128, 160);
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
        return 33;
    }

    public final void drawGameOver(Graphics gc) {
        drawCardFace(gc, 48, false, 16727808);
        this.font.drawAt(120, 8, 43, 20);
        int textY = 43 + (this.font.getLineHeight() * 2);
        this.font.drawAt(48, 8, textY, 20);
    }

    public final void drawMarket(Graphics graphics) {
        int maxBar = 1;
        drawDetailPanel(graphics, 50, -1, true, -1, -1, -1, false);
        int rowY = 33;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                this.claimedGrid[row][col] = 0;
            }
        }
        for (int type = 0; type < 7; type++) {
            this.maxValues[type] = computeProduction(type);
            // This is a percentage of baseIncome. demandLevels values must be 0..4 to index
            // LEVEL_PRICES; for example, baseIncome 200 at index 2 gives 200 * 15 / 100 = 30. The
            // result is narrowed to short before it is capped at maxValues.
            this.currentValues[type] = (short) (this.baseIncome * LEVEL_PRICES[this.demandLevels[type][round]] / 100);
            if (this.currentValues[type] > this.maxValues[type]) {
                this.currentValues[type] = this.maxValues[type];
            }
            if (this.maxValues[type] > maxBar) {
                maxBar = this.maxValues[type];
            }
        }
        for (int type = 0; type < 7; type++) {
            this.font.drawAt(GOODS_TEXT_IDS[type], 5, rowY + 1, 20);
            if (type == 0 && !this.firstRoundPending) {
                this.font.drawChunk(0);
                this.font.drawAt(150, 122, rowY + 1, 24);
            } else if (this.currentValues[type] == 0 && this.maxValues[type] == 0) {
                drawRatioBar(graphics, 70, rowY, 53, this.font.getLineHeight() - 1, 1, 1, 64, false);
            } else {
                drawRatioBar(graphics, 70, rowY, 53, this.font.getLineHeight() - 1, this.currentValues[type], this.maxValues[type], maxBar, false);
            }
            rowY += this.font.getLineHeight() + 2;
        }
        drawFooterButtons(graphics);
    }


  public int confettiX[];
  public int confettiStartY[];
  public int confettiEndY[];
  public int confettiFrame[];
  public static final int PALETTE_A[]      = { 33084, 16728576, 19114, 8983244 };
  public static final int PALETTE_B[]      = { 42308, 16742149, 28624, 11142603 };
  public static final int PALETTE_D[]      = { 28881, 15007744, 15346841, 16747520 };
  public static final int PALETTE_E[]      = { 19114, 10616832, 11347595, 16736768 };
  public static final int JAIL_IMAGE_IDS[] =
    {209, 210};
  public int displayMode
    = 0;
  public boolean[] resultShown;
  public int editIndex;

  public final void drawIncomeBars(Graphics g) {
    short player;
    int divisor;
    int rowTop = 0;
    int total = 0;
    drawDetailPanel(g, 141, 3, true, -1, -1, -1, false);
    int rowY = 33;
    for (player = 0; player < 4; ++player) {
      if (isPlayerActive(player)) {
        total += incomeHistory[player][round];
      }
    }
    divisor = (total == 0 ? 1 : total);
    for (player = 0; player < 4; ++player) {
      rowTop = rowY;
      rowY += drawPlayerRow(g, player, 3, rowY, -1);
      if (isPlayerActive(this.turnOrder[player])) {
        drawRatioBar(g, 70, rowTop + 14,  50, font.getLineHeight(),
                     100 * incomeHistory[this.turnOrder[player]][round] / divisor,
                     100 * incomeHistory[this.turnOrder[player]][round] / divisor, 100, false);
      }
    }
    drawFooterButtons(g);
  }

  public final void drawProductionBars(Graphics g) {
    short i;
    short j;
    int rowTop = 0;
    int scale = 1;
    int rowY = 33;
    drawDetailPanel(g, 52, -1, true, -1, -1, -1, false);
    for (i = 0; i < 5; ++i) {
      for (j = 0; j < 5; ++j) {
        claimedGrid[i][j] = 0;
      }
    }
    for (i = 0; i < 7; ++i) {
      computeProduction(i);
    }
    for (i = 0; i < 4; ++i) {
      this.maxValues[i] = 0;
      this.currentValues[i] = 0;
    }
    for (i = 0; i < 5; ++i) {
      for (j = 0; j < 5; ++j) {
        if (ownerGrid[i][j] != -1) {
          this.maxValues[ownerGrid[i][j]] +=
            claimedGrid[i][j];
          this.currentValues[ownerGrid[i][j]] +=
            bonusGrid[i][j];
        }
      }
    }
    for (i = 0; i < 4; ++i) {
      if (this.maxValues[i] > scale) {
        scale = this.maxValues[i];
      }
      if (this.currentValues[i] > scale) {
        scale = this.currentValues[i];
      }
    }
    for (i = 0; i < 4; ++i) {
      rowTop = rowY;
      rowY += drawPlayerRow(g, i, displayMode, rowY, -1);
      if (isPlayerActive(this.turnOrder[i])) {
        if (this.currentValues[this.turnOrder[i]]
            <= this.maxValues[this.turnOrder[i]]) {
          drawRatioBar(g, 70, rowTop + 14,  50, font.getLineHeight(),
                       this.currentValues[this.turnOrder[i]],
                       this.maxValues[this.turnOrder[i]], scale, false);
        } else {
          drawRatioBar(g, 70, rowTop + 14,  50, font.getLineHeight(),
                       this.maxValues[this.turnOrder[i]],
                       this.currentValues[this.turnOrder[i]], scale, true);
        }
      }
    }
    drawFooterButtons(g);
  }

  public final void drawDemand(Graphics g) {
    short type = 0;
    int rowY = 33;
    int arrowFrame = -1;
    drawDetailPanel(g, 51, -1, true, -1, -1, -1, false);
    for (type = 0; type < 7; ++type) {
      arrowFrame = -1;
      font.drawAt(GOODS_TEXT_IDS[type], 5, rowY, 20);
      // Once the first round is over, row 0 shows fixed text 150 instead of count and price.
      if (type == 0 && !firstRoundPending) {
        font.drawChunk(0);
        font.drawAt(150, 122, rowY + 1, 24);
      } else {
        font.setCurrentText("(" + game.stock[type] + ")   "
                            + LEVEL_PRICES[demandLevels[type][round]] + " %");
        font.drawCurrentText(48, rowY, 20);
        if (round > 0) {
          if (demandLevels[type][round]
              > demandLevels[type][round - 1]) {
            arrowFrame = 0;
          }
          if (demandLevels[type][round]
              < demandLevels[type][round - 1]) {
            arrowFrame = 1;
          }
        }
        if (arrowFrame >= 0) {
          arrowSprite.setFrame(arrowFrame, 0);
          arrowSprite.draw(g, 123 - arrowSprite.width, rowY);
        }
      }
      rowY += font.getLineHeight() + 2;
    }
    drawFooterButtons(g);
  }

  public final int drawHeaderRow(int textId, int y) {
    font.drawChunk(0);
    font.drawAt(textId, 64, y, 17);
    return y + font.getLineHeight() * 2;
  }

  public final void drawStandings(Graphics g) {
    short rank;
    int headerY = 0;
    drawDetailPanel(g, 139, -1, true, -1, -1, -1, false);
    headerY = 33 + font.getLineHeight() * 2 / 3;
    int rowY = drawHeaderRow(GameCanvas.modeTitleIds[mode], headerY);
    g.setColor(bonusTime > 750L ? 65280 : 17408);
    g.drawRect(9, rowY - font.getLineHeight() / 4, 110,
                font.getLineHeight() * 3 / 2);
    for (rank = 0; rank < 4; ++rank) {
      if (isPlayerActive(ranking[rank])) {
        font.drawNumber(45, -3, getTokenNameId(ranking[rank]), 18, rowY, 20);
        font.drawNumber(46, -4, cash[ranking[rank]], 110, rowY, 24);
        if (mode == 2) {
          font.setCurrentText("("
                              + countMatchingColors(ranking[rank]) + ")");
          font.drawCurrentText(64, rowY, 20);
        }
        if (rank == 0) {
          rowY += font.getLineHeight() / 2;
        }
        rowY += font.getLineHeight();
      }
    }
    drawFooterButtons(g);
  }

  public final void drawStreetsOwned(Graphics g) {
    short row;
    short col = 0;
    int rowY = 33;
    drawDetailPanel(g, 138, 0, true, -1, -1, -1, false);
    for (row = 0; row < 5; ++row) {
      for (col = 0; col < 5; ++col) {
        if (this.ownerGrid[row][col] != -1) {
          drawGradient(g, PALETTE_D[this.ownerGrid[row][col]],
                       PALETTE_E[ownerGrid[row][col]], 3, rowY + 1,
                       23, 22, false);
          drawGradient(g, PALETTE_D[this.ownerGrid[row][col]],
                       PALETTE_E[this.ownerGrid[row][col]], 26, rowY + 1,
                       98, 11, true);
          g.setColor(colorGrid[col][row]);
          g.fillRect(26, rowY + 11, 98, 12);
          g.setColor(0);
          g.drawRect(3, rowY, 121, 23);
          g.drawRect(26, rowY, 98, 11);
          pieceIcons.setFrame(this.tokenIndex[this.ownerGrid[row][col]],
                       0);
          pieceIcons.draw(g, 3 + (23 - pieceIcons.width) / 2,
                       rowY + (23 - pieceIcons.height) / 2);
          font.drawChunk(1);
          font.drawNumber(45, -3,
                          getTokenNameId(this.ownerGrid[row][col]), 29,
                          rowY + 3, 20);
          font.drawChunk(fontForColour(colorGrid[col][row]));
          font.drawAt(LABEL_IDS[col][row], 75, rowY + 14, 17);
          rowY += rowHeight();
        }
      }
    }
  }

  public final void drawFramedBox(Graphics g, int x, int y, int width, int height,
                                   int palette) {
    if (palette > -1) {
      drawGradient(g, PALETTE_A[palette], PALETTE_B[palette], x, y, width, height, false);
    }
    g.setColor(0);
    g.drawRect(x, y, width, height);
    g.setColor(5592405);
    g.drawRect(x + 1, y + 1, width - 2, height - 2);
    g.setColor(0);
    g.drawRect(x + 2, y + 2, width - 4, height - 4);
  }

  public final void drawDialog(Graphics g, int palette, boolean formatted){
    long maxX = 128 - bankAccount.width;
    drawGradient(g, PALETTE_A[palette], PALETTE_B[palette], 2, this.board.y - 2,
                 124, this.board.height + 4, true);
    g.setColor(0);
    g.drawRect(2, this.board.y - 2, 124, this.board.height + 4);
    font.drawChunk(1);
    // ListMenu text is drawn only while slidePosition / 1024 is no more than 128 minus the sprite
    // width.
    if (this.slidePosition / 1024L <= maxX) {
      if (formatted) {
        this.board.paintItems(g, null, false);
      } else {
        this.board.paintItemsNoKey(g, null, false);
      }
    }
    font.drawChunk(0);
    if (bankAccount.width != 0) {
      bankAccount.setFrame((palette >= 2
                            ? 0
                            : palette),          0);
      // slidePosition holds the sprite x position scaled by 1024.
      this.bankAccount.draw(g, (int)this.slidePosition / 1024,
                         this.board.y + board.height + 4 - bankAccount.height - 1);
    }
  }

  public final void drawNetChangeBars(Graphics g) {
    short player;
    int rowTop = 0;
    int scale = 1;
    int rowY = 33;
    drawDetailPanel(g, 140, 3, true, -1, -1, -1, false);
    for (player = 0; player < 4; ++player) {
      if (isPlayerActive(player)
          && Math.abs(incomeHistory[player][round]
                      - costHistory[player][round]) > scale) {
        scale = Math.abs(incomeHistory[player][round]
                        - costHistory[player][round]);
      }
    }
    for (player = 0; player < 4; ++player) {
      rowTop = rowY;
      rowY += drawPlayerRow(g, player, 3, rowY, -1);
      if (isPlayerActive(this.turnOrder[player])) {
        int change;
        if ((change = incomeHistory[this.turnOrder[player]][round]
                    - costHistory[this.turnOrder[player]][round])
            > 0) {
          drawRatioBar(g, 70, rowTop + 14,  50, font.getLineHeight(),
                       change, change, scale, false);
        } else if (change < 0) {
          drawRatioBar(g, 70, rowTop + 14,  50, font.getLineHeight(),
                       -change, -change, scale, true);
        }
      }
    }
    drawFooterButtons(g);
  }

  public final void drawFooterButtons(Graphics g) {
    int inset = 12;
    drawGradient(g, PALETTE_A[0], PALETTE_B[0],  12, 135,
                 103, 10, true);
    font.drawChunk(1);
    font.drawAt(3, 64, 136, 17);
    g.setColor(17408);
    g.drawRect( 12, 135,  103, 10);
    if (bonusTime > 750L) {
      ++inset;
    }
    arrowSprite.setFrame(4, 0);
    arrowSprite.draw(g,
                  inset        - arrowSprite.width * 4 / 3,
                  135        + (10 - arrowSprite.height) / 2);
    arrowSprite.setFrame(5, 0);
    arrowSprite.draw(g,
                  128 - inset    + arrowSprite.width / 3,
                  135        + (10 - arrowSprite.height) / 2);
  }

  public final int drawPlayerRow(Graphics g, int slot, int palette,
                                  int y, int textId) {
    if (slot != -1 && bankrupt[turnOrder[slot]]) {
      return 0;
    }
    if (slot >= 0) {
      drawGradient(g, PALETTE_D[turnOrder[slot]],
                   PALETTE_E[turnOrder[slot]],  3, y + 1, 23, 22,
                   false);
    }
    drawGradient(g, PALETTE_A[palette], PALETTE_B[palette], 26,
                 y + 1, 98, 11, true);
    g.setColor(0);
    g.drawRect( 3,   y,  121, 23);
    g.drawRect(26,    y, 98,  11);
    if (slot >= 0) {
      pieceIcons.setFrame(tokenIndex[turnOrder[slot]],    0);
      pieceIcons.draw(g,
                   3 + (23 - pieceIcons.width) / 2,
                   y + (23 - pieceIcons.height) / 2);
    }
    if (slot >= 0) {
      font.drawChunk(1);
      font.drawNumber(45, -3, getTokenNameId(turnOrder[slot]), 29,
                      y + 3, 20);
      font.drawChunk(0);
      if (isPlayerActive(turnOrder[slot])) {
        font.drawNumber(46, -4, cash[turnOrder[slot]], 29,
                        y + 14, 20);
      } else {
        font.drawAt(132, 29, y + 14, 20);
      }
      switch (textId) {
        case 129:
          if (slot < bidderIndex) {
            font.drawNumber(textId, -4, bidsMade[slot], 120,
                            y + 14, 24);
          } else {
            font.drawNumber(textId, -4, currentBid, 120,
                            y + 14, 24);
          }
          break;
        case 130:
        case 131:
          font.drawAt(textId, 120, y + 14, 24);
          break;
      }
    }
    return rowHeight();
  }

  public final int rowHeight() {
    return 25;
  }

  public final void drawRatioBar(Graphics g, int x, int y,
                                  int width, int height, int inner,
                                  int outer, int scale, boolean flagged) {
    g.setColor(flagged ? 65280 : 16776960);
    // Outer fill width is outer / scale of width; the inner fill uses inner and is
    // inset 1 px each side. scale must not be zero. Value 30 on scale 60 with width 50 gives a
    // 25 px outer and a 23 px inner fill.
    g.fillRect(x, y,
                outer * width / scale,
                height);
    g.setColor(flagged ? 16711680 : 65280);
    g.fillRect(1 + x, 1 + y,
                inner * width / scale - 2, height
                - 2);
  }

  public final void drawSummary(Graphics g) {
    int rowY = 33;
    g.setColor(12443819);
    g.fillRect(0, 0, 128, 160);
    drawDetailPanel(g, 68, 3, false, -1, -1, -1, false);
    for (short i = 0; i < 4; ++i) {
      turnOrder[i] = i;
    }
    // Exchange sort over all index pairs; swapping whenever the later-read entry is smaller leaves
    // turnOrder ordered by cash, highest first. Other screens read rows through turnOrder, so this
    // order persists after the draw.
    for (short i = 0; i < 4; ++i) {
      for (int j = 0; j < 4; ++j) {
        if (cash[turnOrder[j]]
            < cash[turnOrder[i]]) {
          short swap = turnOrder[j];
          turnOrder[j] = turnOrder[i];
          turnOrder[i] = swap;
        }
      }
    }
    for (short i = 0; i < 4; ++i) {
      int change = incomeHistory[this.turnOrder[i]][round]
                 - costHistory[this.turnOrder[i]][round];
      int valueY = rowY + 14;
      rowY += drawPlayerRow(g, i, 3, rowY, -1);
      if (isPlayerActive(this.turnOrder[i])) {
        font.drawNumber(46, -4, change, 120, valueY, 24);
        if (change != 0) {
          arrowSprite.setFrame((change < 0
                                   ? 1
                                   : 0), 0);
          arrowSprite.draw(g, 72, valueY);
        }
      }
    }
    drawFooterButtons(g);
  }

  public final void drawPhaseRows(Graphics g) {
    int rowY = 0;
    int named = 0;
    int palette = 0;
    switch (phase) {
      case 26:
        drawDetailPanel(g, 49, 0, true, -1, -1, -1, false);
        rowY = 30;
        break;
      case 27:
        drawDetailPanel(g, 59, 0, true, -1, -1, -1, false);
        rowY = 30;
        palette = 1;

    }
    rowY += 3;
    if (this.bonusTime > 1500L) {
      named = 4;
    } else {
      named = 4 - (int)(this.bonusTime / 375L);
    }
    for (int slot = 0; slot < 4; ++slot) {
      if (isPlayerActive(this.turnOrder[slot])) {
        rowY += drawPlayerRow(g,
                             (slot < named
                              ? slot
                              : -1), palette, rowY, -1);
      }
    }
  }

  public static final void drawPieceBar(Graphics g, int player, int x, int y,
                                         int width, int height, boolean framed){
    drawGradient(g, PALETTE_E[player], PALETTE_D[player], x, y, width, height,
                 framed);
  }

  public static final void drawLevelBar(Graphics g, int palette, int x,
                                         int y, int width, int height,
                                         boolean framed){
    drawGradient(g, PALETTE_A[palette], PALETTE_B[palette],
                 x, y, width, height,
                 framed);
  }

  public final void resetConfetti(int piece) {
    this.confettiDuration[piece] = 2550;
    // confettiTime equal to confettiDuration puts the piece at confettiStartY, the top of its fall.
    this.confettiTime[piece] = this.confettiDuration[piece];
    this.confettiX[piece] = piece * 128 / 14
                          + randomInt(6);
    this.confettiStartY[piece] = 0;
    this.confettiEndY[piece] = 160;
    this.confettiFrame[piece] = randomInt(4);
  }

  public final void resetAllConfetti() {
    for (int piece = 0; piece < 14; ++piece) {
      this.confettiDuration[piece] = 2550;
      resetConfetti(piece);
      this.confettiX[piece] = piece * 128
                            / 14 + randomInt(6);
      this.confettiTime[piece] = randomInt(100)
                                * this.confettiDuration[piece] / 100;
    }
  }

  public final void drawConfetti(Graphics g) {
    g.setColor(12443819);
    g.fillRect(0, 30, 128, 130);
    // falling confetti, drawn only while the selected player is human
    if (computer[turnOrder[bidIndex]] == 0) {
      for (int piece = 0; piece < 14; ++piece) {
        int y;
        int x = this.confettiX[piece];
        // ScrollArrow y runs linearly from confettiStartY to confettiEndY as confettiTime falls from
        // confettiDuration to 0. With a duration of 2550, time 1275 gives y = 0 + 160 * 1275 /
        // 2550 = 80. Adding the index and taking modulo 3 picks one of the sheet's three rows, so
        // each column shows a different row; confettiFrame picks one of its four columns.
        int row = ((y = this.confettiStartY[piece]
                                + (this.confettiEndY[piece]
                                   - this.confettiStartY[piece])
                                * (this.confettiDuration[piece]
                                   - this.confettiTime[piece]) / this.confettiDuration[piece]) + piece) % 3;
        confetti.setFrame(this.confettiFrame[piece], row);
        confetti.draw(g, x, y);
      }
    }
  }

  public final void showNumberDialog(int textId, int format,
                                      int value){
    log("Setting Dialog1N text to " + textId);
    this.board = new ListMenu(this.game, 0, 4,  4, 0, 0,
                              122 - this.bankAccount.width, font);
    this.board.mode = 20;
    this.board.setItems(textId, format, value, true,
                 16);
  }

  public final void showTextDialog(int textId) {
    log("Setting Dialog text to " + textId);
    this.board = new ListMenu(this.game, 0, 4,  4, 0, 0,
                              122 - this.bankAccount.width, font);
    this.board.mode = 20;
    this.board.setItemsSimple(textId, true, 16);
  }

  public final void showCaptionDialog(int textId) {
    log("Setting Caption text to " + textId);
    int amount = 0;
    int top = 41 + font.getLineHeight() * 2;
    this.board = new ListMenu(this.game, 0, 4,  6,
                              top, 122 - (captionIcon.width + 1), 84,
                              font);
    this.board.mode = 20;
    if (eventTable[eventIndex][1] == -1) {
      if (cardAmount < 0) {
        // A negative cardAmount is shown by its size, so -40 and 40 both read 40.
        amount = 0 - cardAmount;
      } else {
        amount = cardAmount;
      }
      this.board.setItems(textId, -4, amount, false, 0);
    } else {
      this.board.setItemsSimple(textId, false, 0);
    }
  }

  public final boolean tryResultPage() {
    // Returns false until round is past lastResultRound. On success lastResultRound is moved up
    // to round, which starts the wait again.
    if (round < lastResultRound + 1) {
      return false;
    }
    sortPlayersByBank();
    this.humanRank = -1;
    for (int rank = 0; rank < 4; ++rank) {
      if (game.playerId == this.ranking[rank]) {
        this.humanRank = rank;
        break;
      }
    }
    if (this.humanRank == -1) {
      // Logs and returns false when playerId is not among the four ranking entries.
      GameCanvas.logError(
        "Cannot find player in list");
      return false;
    }
    if (resultShown[humanRank]
        ||  randomInt(100) > 95) {
      return false;
    }
    resultShown[humanRank] = true;
    this.lastResultRound = round;
    return true;
  }

  public final int findFreeCell() {
    int startRow = randomInt(6);
    int startCol = randomInt(5);
    int row = startRow;
    int col = startCol;
    do {
      if (ownerGrid[row][col] == -1) {
        return row * 5 + col;
      }
      ++row;
      if (row >= 6) {
        row = 0;
        ++col;
        if (col >= 5) {
          col = 0;
        }
      }
    } while (!(row == startRow && col == startCol));
    return -1;
  }

  public final void handleEditKey(int key) {
    switch (key) {
      case 1:
        editIndex--;
        if (editIndex < 0) {
          editIndex = 3;
        }
        break;
      case 2:
        editIndex++;
        if (editIndex > 3) {
          editIndex = 0;
        }
        break;
      case 3:
        cash[editIndex] -= 80000;
        break;
      case 4:
        cash[editIndex] += 80000;
        break;
      case 9:
        cheatEnabled = false;
    }
  }

  public final void drawMoneyEditor(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, 128, 160);
    g.setColor(0);
    g.drawString("Edit money mode", 0, 0, 20);
    g.drawString("Press 0 to leave", 0, 128, 20);
    g.drawString("^", 0, 8, 20);
    g.drawString("v", 0, 48, 20);
    for (int player = 0; player < 4; ++player) {
      String money = "" + cash[player];
      String line;
      if (player == editIndex) {
        line = "<- " + money + " +>";
      } else {
        line = "    " + money + "    ";
      }
      font.drawChunk(0);
      font.drawAt(getTokenNameId(player), 0, (player + 2) * 8, 20);
      g.drawString(line, 64, (player + 2) * 8, 20);
    }
  }


    private static final int NUM_PLAYERS = 4;
    private static final int BOARD_W = 6;
    private static final int BOARD_H = 5;

    /**
     * A negative panel redraws the tab remembered in displayMode; a non-negative one becomes the
     * remembered tab. bgIdx -1 means no card; otherwise it indexes cash, tokenIndex and
     * PALETTE_D/E. A negative titleId skips the caption. Anchors 17, 20 and 24 are the MIDP
     * Graphics values TOP|HCENTER, TOP|LEFT and TOP|RIGHT.
     */
    public final void drawDetailPanel(Graphics g, int titleId, int panel, boolean isPanelExpanded, int boardRow1, int boardCol1, int bgIdx, boolean isPurchasePage) {
        if (panel >= 0) {
            displayMode = panel;
        } else {
            panel = displayMode;
        }
        int cardSize = cardImage.width;
        int cardHeight = cardImage.height;
        int textX = cardSize + 8;
        g.setColor(0);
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
            drawGradient(g, PALETTE_B[panel], PALETTE_A[panel], 2, 2, cardSize + 4, cardHeight + 5, false);
            drawGradient(g, PALETTE_A[panel], PALETTE_B[panel], 4, 7, cardSize, cardHeight, false);
        } else {
            drawGradient(g, PALETTE_D[bgIdx], PALETTE_E[bgIdx], 2, 2, cardSize + 4, cardHeight + 5, false);
            drawGradient(g, PALETTE_E[bgIdx], PALETTE_D[bgIdx], 4, 7, cardSize, cardHeight, false);
            cardImage.setFrame(tokenIndex[bgIdx], 0);
            cardImage.draw(g, 5, 5);
        }
        int tabWidth = (128 - textX) / 4;
        int lineHeight = font.getLineHeight() + 1;
        int buttonsY = (30 - lineHeight) / 2 - 1;
        int captionMargin = (buttonsY - font.getLineHeight()) / 2;
        for (int tab = 0; tab < 4; tab++) {
            g.setColor(PALETTE_C[tab]);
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
        if (titleId >= 0) {
            font.drawChunk(0);
            font.drawAt(titleId, textX + 2, lineHeight + captionMargin, 20);
        }
        if (phase != 7 && bgIdx >= 0) {
            if (isPlayerActive(bgIdx)) {
                font.drawNumber(46, -4, cash[bgIdx], 124, lineHeight + captionMargin, 24);
            } else {
                font.drawAt(132, 124, lineHeight + captionMargin, 24);
            }
        }
        // The per-square tables use two index orders. colorGrid, LABEL_IDS and LAYOUT_TYPES are 5
        // rows of 6, read [boardCol1][boardRow1]. ownerGrid and cellTypes are read
        // [boardRow1][boardCol1]. So boardRow1 must stay below BOARD_W and boardCol1 below
        // BOARD_H.
        if (isCursorPhase() && boardRow1 >= 0 && boardRow1 < BOARD_W && boardCol1 >= 0 && boardCol1 < BOARD_H) {
            g.setColor(colorGrid[boardCol1][boardRow1]);
            g.fillRect(textX + 2, lineHeight + buttonsY, (128 - textX) - 5, buttonsY);
            font.drawChunk(fontForColour(colorGrid[boardCol1][boardRow1]));
            font.drawAt(LABEL_IDS[boardCol1][boardRow1], textX + 3, lineHeight + buttonsY + captionMargin, 20);
            font.drawChunk(0);
            drawArrows(g, LAYOUT_TYPES[boardCol1][boardRow1], 124 - (LAYOUT_TYPES[boardCol1][boardRow1] + 1) * 8 / 2, lineHeight + buttonsY + captionMargin);
            if (isPurchasePage) {
                int purchasePanelY = 160 - 2 * font.getLineHeight() - 12;
                g.setColor(13756654);
                g.fillRect(3, purchasePanelY + 1, 124, buttonsY + 1);
                g.setColor(0);
                g.drawRect(3, purchasePanelY + 1, 123, buttonsY + 1);
                // A square that has a cellTypes entry and is not a railroad or utility shows its
                // building info and returns, skipping the ownership label.
                if (cellTypes[boardRow1][boardCol1] != -1 && !isRailroadOrUtility(boardRow1, boardCol1)) {
                    drawArrows(g, buildingStage[boardRow1][boardCol1], 64, purchasePanelY + captionMargin + 2);
                    font.drawCentered(GOODS_TEXT_IDS[cellTypes[boardRow1][boardCol1]], buildingStage[boardRow1][boardCol1], TEXT_IDS_C[buildingLevel[boardRow1][boardCol1]], 64, purchasePanelY + captionMargin + 2);
                    return;
                }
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
                font.drawAt(label, 64, purchasePanelY + (buttonsY - font.getLineHeight() >> 1) + 1, 17);
            }
        }
    }

    public final void drawInfoPanel(Graphics g) {
        int hint;
        int y = 80 - (font.getLineHeight() * 4);
        drawFramedBox(g, 2, y, 124, 6 * (font.getLineHeight() + 2) + 1, 2);
        y += 3;
        font.drawChunk(1);
        drawArrows(g, buildingStage[boardRow][boardCol], 63, y);
        font.drawCentered(TEXT_IDS_B[buildingLevel[boardRow][boardCol]], buildingStage[boardRow][boardCol], GOODS_TEXT_IDS[cellTypes[boardRow][boardCol]], 64, y);
        int y2 = y + (font.getLineHeight() + 1);
        // Trend arrow: 0 when the level rose since the previous round, 1 when it fell
        if (round > 0) {
            if (demandLevels[cellTypes[boardRow][boardCol]][round] > demandLevels[cellTypes[boardRow][boardCol]][round - 1]) {
                hint = 0;
            } else {
                hint = -1;
            }
            if (demandLevels[cellTypes[boardRow][boardCol]][round] < demandLevels[cellTypes[boardRow][boardCol]][round - 1]) {
                hint = 1;
            }
        } else {
            hint = -1;
        }
        // LEVEL_PRICES is indexed by the demandLevels entry, so levels must stay within 0..4.
        font.setCurrentText("" + game.stock[cellTypes[boardRow][boardCol]] + "/" + LEVEL_PRICES[demandLevels[cellTypes[boardRow][boardCol]][round]]);
        font.drawNumber(33, -1, -1L, 64, y2, 17);
        if (hint >= 0) {
            arrowSprite.setFrame(hint, 0);
            arrowSprite.draw(g, 121 - arrowSprite.width, y2);
        }
        int y3 = y2 + (font.getLineHeight() + 1);
        // claimedGrid is cleared before computeProduction runs for all 7 kinds (one per
        // GOODS_TEXT_IDS entry), because the share below reads it after those calls.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                claimedGrid[i][j] = 0;
            }
        }
        for (int i = 0; i < 7; i++) {
            computeProduction(i);
        }
        int baseProd = totalProduction(cellTypes[boardRow][boardCol]);
        font.drawNumber(35, -2, (claimedGrid[boardRow][boardCol] * 100) / (baseProd > 0 ? baseProd : 1), 64, y3, 17);
        int y4 = y3 + (font.getLineHeight() + 1);
        font.setCurrentText("" + upkeepCost(buildingLevel[boardRow][boardCol], buildingStage[boardRow][boardCol]) + "/" + (lastIncome[boardRow][boardCol] - lastUpkeep[boardRow][boardCol]));
        font.drawNumber(36, -1, -1L, 64, y4, 17);
        int y5 = y4 + (font.getLineHeight() + 1);
        font.drawNumber(34, -2, priceGrid[boardRow][boardCol], 64, y5, 17);
        int y6 = y5 + (font.getLineHeight() + 1);
        font.drawAt(137, 64, y6, 17);
        font.drawChunk(0);
    }

    public final void drawHeader(Graphics g) {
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
     * Submits a score for every player whose computer entry is 0; hasBuilt keeps only the last result.
     * Comparisons are strict, so ties keep the lowest index, and bestIndex stays unchanged if
     * nobody beats 0.
     */
    public final void selectBest() {
        int best = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (computer[i] == 0) {
                hasBuilt = game.submitScore(cash[i], mode);
            }
        }
        switch (mode) {
            case 0:
            case 1:
            case 3:
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (cash[i] > best) {
                        bestIndex = (short) i;
                        best = cash[i];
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
                int bestValue = 0;
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (cash[i] > bestValue && countMatchingColors(i) == bestMatches) {
                        bestIndex = (short) i;
                        bestValue = cash[i];
                    }
                }
                break;
            }
            default:
                break;
        }
    }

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
     * Only players with a computer entry of 0 count. The result is true when at least one such player
     * exists and each has negative cash or passes isOutOfMoney.
     */
    public final boolean allHumansOut() {
        int active = 0;
        int blocked = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (computer[i] == 0) {
                active++;
                if (cash[i] < 0) {
                    blocked++;
                } else if (isOutOfMoney(i)) {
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
     * True when the player's cash is under 5000 and the player owns no square whose cellTypes entry is
     * other than -1.
     */
    public final boolean isOutOfMoney(int player) {
        if (cash[player] < 5000) {
            for (int col = 0; col < BOARD_W; col++) {
                for (int row = 0; row < BOARD_H; row++) {
                    if (ownerGrid[col][row] == player && cellTypes[col][row] != -1) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when exactly three of the four cash amounts are negative; all four negative returns false.
     */
    public final boolean isOnePlayerLeft() {
        int negative = 0;
        for (int i = 0; i < NUM_PLAYERS; i++) {
            if (cash[i] < 0) {
                negative++;
            }
        }
        if (negative == NUM_PLAYERS - 1) {
            return true;
        }
        return false;
    }

    public final boolean isGameOver() {
        if (allHumansOut()) {
            return true;
        }
        if (isOnePlayerLeft()) {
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
                    if (cash[i] >= 100000) {
                        return true;
                    }
                }
                return false;
            case 3:
                for (int i = 0; i < NUM_PLAYERS; i++) {
                    if (cash[i] >= 1000000) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    public final void initClouds() {
        directions[0] = 3;
        verticalDirections[0] = 1;
        directions[1] = 3;
        verticalDirections[1] = 1;
        directions[2] = -3;
        verticalDirections[2] = -1;
        directions[3] = 3;
        verticalDirections[3] = -1;
        for (int i = 0; i < cloudCount; i++) {
            animLength[i] = 6000;
            resetCloud(i);
            if (i > cloudCount / 2) {
                animStart[i] = (animLength[i] / 2) + (randomInt(animLength[i] / 2));
            } else {
                animStart[i] = randomInt(animLength[i] / 2);
            }
        }
    }

    /**
     * Each reset picks a length of 6000 plus randomInt(1500) and a fixed path starting off screen.
     * Cloud 1 swaps direction on every reset and records the swap in directions[1] and verticalDirections[1].
     */
    public final void resetCloud(int cloud) {
        animLength[cloud] = randomInt(1500) + 6000;
        animStart[cloud] = animLength[cloud];
        switch (cloud) {
            case 0:
                cloudOffsetX[cloud] = -50;
                cloudOffsetY[cloud] = 47;
                cloudTargetX[cloud] = 178;
                cloudTargetY[cloud] = 161;
                return;
            case 1:
                if (directions[1] == 3 && verticalDirections[1] == 1) {
                    directions[1] = -3;
                    verticalDirections[1] = -1;
                    cloudOffsetX[cloud] = 286;
                    cloudOffsetY[cloud] = 179;
                    cloudTargetX[cloud] = 108;
                    cloudTargetY[cloud] = 90;
                    return;
                }
                directions[1] = 3;
                verticalDirections[1] = 1;
                cloudOffsetX[cloud] = 108;
                cloudOffsetY[cloud] = 90;
                cloudTargetX[cloud] = 286;
                cloudTargetY[cloud] = 179;
                return;
            case 2:
                cloudOffsetX[cloud] = 178;
                cloudOffsetY[cloud] = 89;
                cloudTargetX[cloud] = -50;
                cloudTargetY[cloud] = -25;
                return;
            case 3:
                cloudOffsetX[cloud] = -50;
                cloudOffsetY[cloud] = 89;
                cloudTargetX[cloud] = 178;
                cloudTargetY[cloud] = -25;
                return;
            default:
                return;
        }
    }

    /**
     * Called once per layer; only flyers whose flipped flag equals backLayer are drawn. Position
     * moves linearly from origin to target as flyerTime falls from flyerDuration. With origin x
     * 128, target 0, duration 3100 and time 1550, x is 64.
     */
    public final void drawFlyers(Graphics g, int x, int y, boolean backLayer) {
        for (int i = flyerCount - 1; i >= 0; i--) {
            int frame;
            boolean mirror;
            if (flipped[i] == backLayer) {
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
                int dX = (x - (carSprite.width / 2)) + originX[i] + ((targetX[i] - originX[i]) * (flyerDuration[i] - flyerTime[i]) / flyerDuration[i]);
                int dY = (y - (carSprite.height / 2)) + originY[i] + ((targetY[i] - originY[i]) * (flyerDuration[i] - flyerTime[i]) / flyerDuration[i]);
                // The sprite row is 2 minus the selected square's layout type, plus 2 for the
                // second variant in flyerVariants.
                carSprite.setFrame(frame, (2 - LAYOUT_TYPES[boardCol][boardRow]) + (flyerVariants[i] * 2));
                if (mirror) {
                    carSprite.drawMirrored(g, dX, dY);
                } else {
                    carSprite.draw(g, dX, dY);
                }
            }
        }
    }

    public final void initFlyers() {
        for (int i = 0; i < flyerCount; i++) {
            flyerDuration[i] = 3100;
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
            flyerTime[i] = (i * flyerDuration[i]) / 8;
        }
    }

    public final void resetFlyer(int flyer) {
        int dHeight = 0;
        flyerDuration[flyer] = randomInt(1500) + 3100;
        flyerTime[flyer] = flyerDuration[flyer];
        flyerVariants[flyer] = randomInt(2);
        if (randomInt(2) == 0) {
            flipped[flyer] = true;
            dHeight = -78;
        } else {
            flipped[flyer] = false;
        }
        if (dirX[flyer] == 3 && dirY[flyer] == 1) {
            originX[flyer] = 128;
            originY[flyer] = (dHeight + 132) + 0;
            targetX[flyer] = 0;
            targetY[flyer] = ((dHeight + 132) + 0) + 64;
            dirX[flyer] = -3;
            dirY[flyer] = 1;
        } else if (dirX[flyer] == -3 && dirY[flyer] == 1) {
            originX[flyer] = 128;
            originY[flyer] = (((dHeight + 132) + 0) + 14) + 64;
            targetX[flyer] = 0;
            targetY[flyer] = ((dHeight + 132) + 0) + 14;
            dirX[flyer] = -3;
            dirY[flyer] = -1;
        } else if (dirX[flyer] == -3 && dirY[flyer] == -1) {
            originX[flyer] = 0;
            originY[flyer] = (dHeight + 132 + 14) + 64;
            targetX[flyer] = 128;
            targetY[flyer] = dHeight + 132 + 14;
            dirX[flyer] = 3;
            dirY[flyer] = -1;
        } else if (dirX[flyer] == 3 && dirY[flyer] == -1) {
            originX[flyer] = 0;
            originY[flyer] = 132 + dHeight + 0;
            targetX[flyer] = 128;
            targetY[flyer] = 132 + dHeight + 0 + 64;
            dirX[flyer] = 3;
            dirY[flyer] = 1;
        }
    }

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

    public final void resetBird(int bird) {
        birdRange[bird] = randomInt(1500) + 1500;
        birdProgress[bird] = birdRange[bird];
        if (birdDirX[bird] == 3 && birdDirY[bird] == 1) {
            birdStartX[bird] = 64;
            birdStartY[bird] = (128 + 20) - 0;
            birdEndX[bird] = 108;
            birdEndY[bird] = (128 - 2) - 0;
            birdDirX[bird] = 3;
            birdDirY[bird] = -1;
        } else if (birdDirX[bird] == -3 && birdDirY[bird] == 1) {
            birdStartX[bird] = 64;
            birdStartY[bird] = (128 + 20) - 0;
            birdEndX[bird] = 20;
            birdEndY[bird] = (128 - 2) - 0;
            birdDirX[bird] = -3;
            birdDirY[bird] = -1;
        } else if (birdDirX[bird] == 3 && birdDirY[bird] == -1) {
            birdStartX[bird] = 108;
            birdStartY[bird] = (128 - 2) - 0;
            birdEndX[bird] = 64;
            birdEndY[bird] = (128 + 20) - 0;
            birdDirX[bird] = -3;
            birdDirY[bird] = 1;
        } else if (birdDirX[bird] == -3 && birdDirY[bird] == -1) {
            birdStartX[bird] = 20;
            birdStartY[bird] = (128 - 2) - 0;
            birdEndX[bird] = 64;
            birdEndY[bird] = (128 + 20) - 0;
            birdDirX[bird] = 3;
            birdDirY[bird] = 1;
        }
    }

    public final void drawBirds(Graphics g, int x, int y) {
        for (int i = 0; i < birdCount; i++) {
            boolean mirror;
            int frame;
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
    public static final int PALETTE_C[] = {42820, 16743430, 28881, 11535307};
    public static final int ICON_COLORS[] = {
        14680101, 16446212, 45147, 11360305, 15899138, 15658734, 682162, 9228282, 13578372, 15724527
    };
    public static final int TEXT_IDS_A[] = {109, 110, 111, 112, 113, 114};

    public int ticks;
    public boolean busy = false;
    public boolean dirty = false;

    public boolean[] flipped;

    public int[] originX;
    public int[] originY;
    public int[] targetX;
    public int[] targetY;
    public int[] dirX;
    public int[] dirY;
    public int[] flyerDuration;

    public int[] birdStartX;
    public int[] birdStartY;
    public int[] birdEndX;
    public int[] birdEndY;
    public int[] birdRange;
    public int[] birdDirX;
    public int[] birdDirY;

    /**
     * Colour group of each cell, read [col][row] against ownerGrid[row][col]: the railroads of row
     * 5 and the utilities of row 2 have their own colours, the 22 streets share the other eight in
     * groups of two or three, following LABEL_IDS; [4][5] is no cell.
     */
    public static final int[][] colorGrid = {
        {14680101, 14680101, 16446212, 16446212, 16446212, 15724527},
        {45147, 45147, 15658734, 45147, 11360305, 15724527},
        {11360305, 11360305, 15658734, 15899138, 15899138, 15724527},
        {9228282, 9228282, 15658734, 13578372, 13578372, 15724527},
        {15899138, 682162, 682162, 682162, 9228282, 0}};

    /**
     * One row per card of communityCards and chanceCards: {card text id, kind, percent}. Kind -1
     * changes the bank by percent at once; 0..6 is a revenue bonus on that goods type, 7 on
     * utilities and 8 on railroads, applied by distributeRevenue.
     */
    public static final int[][] eventTable = {
        {211, 0, 20}, {212, 1, 20}, {213, 2, -20}, {214, 3, 25}, {215, 4, -15}, {216, 5, 20},
        {217, 6, 30}, {218, 7, 50}, {219, 8, -25}, {220, 0, -20}, {221, 1, -15}, {222, 2, 15},
        {223, 3, -25}, {224, 4, 25}, {225, 7, -30}, {226, 8, 50},
        {227, -1, 15}, {228, -1, -15}, {229, 1, -20}, {230, 2, 25}, {231, 4, 30}, {232, 5, -20},
        {233, 6, -30}, {234, 7, -50}, {235, 8, 25}, {236, -1, 20}, {237, -1, -20}, {238, -1, 10},
        {239, -1, -5}, {240, 3, 15}, {241, 5, 35}, {242, 6, 15}};

    public final void allocateArrays() {
        cash = new int[4];
        tokenIndex = new short[4];
        turnOrder = new short[4];
        computer = new short[4];
        bidsMade = new int[4];
        ranking = new short[4];
        bankrupt = new boolean[4];
        resultShown = new boolean[4];
        maxValues = new int[7];
        currentValues = new int[7];
        demandLevels = new int[7][70];
        incomeHistory = new int[4][70];
        costHistory = new int[4][70];
        cellTypes = new short[6][5];
        buildingLevel = new short[6][5];
        buildingStage = new short[6][5];
        priceGrid = new short[6][5];
        ownerGrid = new short[6][5];
        ratingGrid = new short[6][5];
        bonusGrid = new short[6][5];
        claimedGrid = new short[6][5];
        lastIncome = new int[6][5];
        lastUpkeep = new int[6][5];
        confettiTime = new int[14];
        confettiDuration = new int[14];
        confettiX = new int[14];
        confettiStartY = new int[14];
        confettiEndY = new int[14];
        confettiFrame = new int[14];
        cloudOffsetX = new int[4];
        cloudOffsetY = new int[4];
        cloudTargetX = new int[4];
        cloudTargetY = new int[4];
        animStart = new int[4];
        animLength = new int[4];
        directions = new int[4];
        verticalDirections = new int[4];
        originX = new int[8];
        originY = new int[8];
        targetX = new int[8];
        targetY = new int[8];
        dirX = new int[8];
        dirY = new int[8];
        flyerVariants = new int[8];
        flyerTime = new int[8];
        flyerDuration = new int[8];
        flipped = new boolean[8];
        birdStartX = new int[8];
        birdStartY = new int[8];
        birdEndX = new int[8];
        birdEndY = new int[8];
        birdProgress = new int[8];
        birdRange = new int[8];
        birdDirX = new int[8];
        birdDirY = new int[8];
        birdFrame = new int[8];
    }

    public final void fillRandom(int[] a, int n) {
        for (int i = 0; i < a.length; i++) {
            a[i] = randomInt(n);
        }
    }

    public final void fillWith(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    public final void fillIndices(short[] a) {
        for (short i = 0; i < a.length; i++) {
            a[i] = i;
        }
    }

    /** A number from 0 to n - 1; 0 when n is not positive. */
    public final int randomInt(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    public final void log(String s) {
        GameCanvas.log(s);
    }

    /** The font chunk for text drawn on the given cell colour. */
    public final int fontForColour(int colour) {
        for (int i = 0; i < COLOR_PALETTE.length; i++) {
            if (COLOR_PALETTE[i] == colour) {
                return COLOUR_FONTS[i];
            }
        }
        return 0;
    }

    /** True for the states that draw the board view, false for the close-up of one cell. */
    public final boolean isBoardViewState(short state) {
        switch (state) {
        case 6:
        case 7:
        case 10:
        case 17:
        case 20:
        case 25:
        case 42:
        case 44:
            return false;
        default:
            return true;
        }
    }

    /** Frees the images of the view being left; all frees both views and the shared images. */
    public final void clearGameImages(boolean all) {
        if (all || isBoardViewState(phase)) {
            backgroundImage = null;
            backgroundImage2 = null;
            boardLayer = null;
            cloudSprite = null;
            cursorSprite = null;
            buildingsMap = null;
            markerSprite = null;
            bonusSprite = null;
            soldArrow = null;
        }
        if (all || !isBoardViewState(phase)) {
            blockStreets = null;
            buildings = null;
            cardSprite = null;
            counterSprite = null;
            iconSprite = null;
            carSprite = null;
            bgOverlay = null;
            bgTiles = null;
            lastPropertyIndex = -1;
        }
        if (all) {
            cardImage = null;
            bankAccount = null;
            captionIcon = null;
        }
    }

    /**
     * Loads one image of the set the pending state needs (both sets when all is set) and returns
     * true, or false when nothing is left to load. loadingStep counts the steps.
     */
    public final boolean loadNextStep(boolean all) {
        boolean boardView = all || isBoardViewState(pendingState);
        boolean closeUp = all || !isBoardViewState(pendingState);
        while (loadingStep < 18) {
            switch (loadingStep++) {
            case 0:
                if (cardImage != null) continue;
                cardImage = new ScrollArrow("cards", 6, 1);
                return true;
            case 1:
                if (bankAccount != null) continue;
                bankAccount = new ScrollArrow("bank", 2, 1);
                return true;
            case 2:
                if (captionIcon != null) continue;
                captionIcon = new ScrollArrow("caption", 2, 1);
                return true;
            case 3:
                if (!boardView || backgroundImage != null) continue;
                backgroundImage = ResourceUtil.loadImage("board");
                return true;
            case 4:
                if (!boardView || backgroundImage2 != null) continue;
                backgroundImage2 = ResourceUtil.loadImage("boardcentre");
                return true;
            case 5:
                if (!boardView || boardLayer != null) continue;
                boardLayer = ResourceUtil.loadImage("boardcorner");
                return true;
            case 6:
                if (!boardView || cloudSprite != null) continue;
                cloudSprite = new ScrollArrow("cloud", 1, 1);
                return true;
            case 7:
                if (!boardView || cursorSprite != null) continue;
                cursorSprite = new ScrollArrow("cursor", 2, 1);
                return true;
            case 8:
                if (!boardView || buildingsMap != null) continue;
                buildingsMap = new ScrollArrow("buildingsmap", 1, 11);
                return true;
            case 9:
                if (!boardView || markerSprite != null) continue;
                markerSprite = new ScrollArrow("markers", 4, 1);
                return true;
            case 10:
                if (!boardView || bonusSprite != null) continue;
                bonusSprite = new ScrollArrow("bars", 3, 3);
                return true;
            case 11:
                if (!boardView || soldArrow != null) continue;
                soldArrow = new ScrollArrow("soldarrow", 4, 1);
                return true;
            case 12:
                if (!closeUp || blockStreets != null) continue;
                blockStreets = new ScrollArrow("streets", 1, 1);
                return true;
            case 13:
                if (!closeUp || buildings != null) continue;
                buildings = new ScrollArrow("construction", 1, 2);
                return true;
            case 14:
                if (!closeUp || cardSprite != null) continue;
                cardSprite = new ScrollArrow("layouts", 3, 1);
                return true;
            case 15:
                if (!closeUp || counterSprite != null) continue;
                counterSprite = new ScrollArrow("counters", 3, 1);
                return true;
            case 16:
                if (!closeUp || iconSprite != null) continue;
                iconSprite = new ScrollArrow("birds", 4, 6);
                return true;
            case 17:
                if (!closeUp || carSprite != null) continue;
                carSprite = new ScrollArrow("cars", 2, 6);
                return true;
            }
        }
        return false;
    }
}
