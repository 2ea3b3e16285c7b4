/*
 * Checks the rules a round rests on, directly against BoardScreen, using fresh seeded boards from
 * MidpHost.newBoard. Most cases set fields by hand and call one method, pinning its arithmetic
 * rather than the key flow. Random choices are reseeded where a case depends on them, so results
 * repeat from run to run. Owners are cleared where only the cells a case places should count.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The rules the round rests on: bids, builds, colour groups, demand, the books, reports and the end of the game. */
public class RulesTest {

    /**
     * Marks every cell unowned (-1).
     */
    private static void clearOwners(BoardScreen b) {
        for (short[] row : b.ownerGrid) {
            Arrays.fill(row, (short) -1);
        }
    }

    @Test
    public void anAiBidStaysAboveTheCurrentBidAndWithinItsCash() {
        BoardScreen b = MidpHost.newBoard(0, 0);
        // {bidder, cash, current bid}: too little cash, a bid, the last bidder's bid.
        int[][] cases = {{1, 5500, 5000}, {2, 6000, 1000}, {3, 15000, 4000}};
        for (int[] c : cases) {
            b.bidderIndex = (short) c[0];
            b.cash[b.turnOrder[c[0]]] = c[1];
            b.currentBid = c[2];
            // Reseeding per case makes the random part of each bid the same on every run.
            b.random.setSeed(0);
            b.placeAiBid();
            // Whether or not a bid was made, the next minimum bid is one above the current bid.
            assertEquals(b.currentBid + 1, b.bidAmount);
            if (c[1] <= c[2] + c[2] / 10 + 1) {
                assertEquals("no bid without enough cash", c[2], b.currentBid);
                assertEquals(0, b.bidsMade[c[0]]);
            } else if (c[0] == 3) {
                assertEquals("the last bidder tops by one", c[2] + 1, b.currentBid);
            } else {
                assertTrue(b.currentBid > c[2] && b.currentBid <= c[1]);
                assertEquals(c[0], b.bidIndex);
            }
        }
    }

    @Test
    public void eachComputerPlayerBidsInTurnAfterAPassOrABankruptPlayer() {
        BoardScreen b = MidpHost.newBoard(0, 0);
        // State 3 is the auction; 5 opens it with the human in bidder slot 0.
        b.changeGameState((short) 3);
        b.handleKey(5);
        assertEquals(0, b.bidderIndex);
        // The human passes: the computer player after it bids at once.
        b.handleKey(3);
        b.handleKey(5);
        assertEquals(1, b.bidderIndex);
        assertTrue(b.bidsMade[1] > 0);
        // The next player is bankrupt: the one after it still bids, as the highest bid.
        b.cash[b.turnOrder[2]] = -1;
        b.handleKey(5);
        // Slot 2 is skipped, so slot 3 bids last at bidsMade[1] + 1 and wins at result view 103.
        assertEquals(103, b.auctionView);
        assertEquals(3, b.bidIndex);
        assertEquals(b.bidsMade[1] + 1, b.currentBid);
    }

    @Test
    public void aComputerPlayerBuildsWhatItCanAffordAndAHotelOnAWholeGroup() {
        BoardScreen b = MidpHost.newBoard(0, 8);
        clearOwners(b);
        // Player 1 owns both cells of the group coloured as cell (0,0), and (0,0) already has a
        // building of type 3.
        b.ownerGrid[0][0] = b.ownerGrid[1][0] = 1;
        b.cellTypes[0][0] = 3;
        BoardScreen.round = 1;
        b.cash[1] = 9999;
        b.random.setSeed(14);
        // Seed 14 fixes the build. It is a hotel (type 0) on (1,0) costing 5000, so 9999 − 5000
        // leaves 4999.
        assertTrue(b.tryBuyProperty(1));
        assertEquals("a hotel", 0, b.cellTypes[1][0]);
        assertEquals("the cheapest build", 4999, b.cash[1]);
    }

    @Test
    public void aColourGroupIsCompleteOnlyWhenOneOwnerHoldsEveryCell() {
        BoardScreen b = MidpHost.newBoard(0, 7);
        clearOwners(b);
        int red = BoardScreen.colorGrid[0][0];
        b.ownerGrid[0][0] = 2;
        // With one of the group's two cells owned, the group is not complete.
        assertFalse(b.allCellsMatch(red, 2));
        assertEquals(1, b.countOwned(red, 2));
        b.ownerGrid[1][0] = 2;
        assertTrue(b.allCellsMatch(red, 2));
        assertEquals(2, b.countOwned(red, 2));
        assertFalse(b.allCellsMatch(red, 1));
        // A colour no cell has never counts as complete.
        assertFalse("a colour not on the board", b.allCellsMatch(0x123456, 2));
        // Player 2 holds exactly one complete group.
        assertEquals(1, b.countMatchingColors(2));
    }

    @Test
    public void demandMovesAtMostOneLevelAStepWithinItsFiveLevels() {
        BoardScreen b = MidpHost.newBoard(0, 1);
        // Every demand track starts at level 2, stays within 0..4, and moves by at most one per
        // step.
        for (int[] track : b.demandLevels) {
            assertEquals(2, track[0]);
            for (int step = 1; step < track.length; step++) {
                assertTrue(track[step] >= 0 && track[step] <= 4);
                assertTrue(Math.abs(track[step] - track[step - 1]) <= 1);
            }
        }
    }

    @Test
    public void theBooksTakeTheLayoutBonusAndACardLossAsACost() {
        BoardScreen b = MidpHost.newBoard(0, 3);
        clearOwners(b);
        // Row 4 of column 0 suits layout 2, which sells for a quarter more.
        b.ownerGrid[4][0] = 0;
        b.buyProperty(0, 4, 0, (short) 3, (short) 0, (short) 2);
        b.priceGrid[4][0] = 60;
        b.changeGameState((short) 30);
        assertEquals(6000 * 5 / 4, b.lastIncome[4][0]);
        // The summary's costs are the base the card's loss is added to.
        int costs = b.costHistory[0][0];
        b.cash[0] = 20000;
        // Card 228, drawn from the non-community pile, takes 3000, so 20000 becomes 17000 and the
        // loss is booked as a cost.
        b.drawingCommunity = false;
        b.cardTextId = 228;
        b.drawCard();
        assertEquals(17000, b.cash[0]);
        assertEquals(costs + 3000, b.costHistory[0][0]);
    }

    @Test
    public void theReportShowsADemandArrowOnlyWhereDemandChanged() {
        BoardScreen b = MidpHost.newBoard(0, 1);
        // The arrow art is blank: a glyph of the font stands in for it.
        b.arrowSprite = new ScrollArrow("en/font", 140, 1);
        // In round 1 the report compares each track's first two levels, and both are set to 2 so
        // no arrow shows.
        BoardScreen.round = 1;
        for (int[] track : b.demandLevels) {
            track[0] = track[1] = 2;
        }
        int[] steady = MidpHost.pixels(160, b::drawDemand);
        // Goods type 5 rose into this round; type 6 below it did not change.
        b.demandLevels[5][0] = 1;
        int[] risen = MidpHost.pixels(160, b::drawDemand);
        // Report lines start at pixel row 33, each line height + 2 tall. With height 10, goods
        // type 5 starts at row 33 + 60 = 93, which is array index 128 * 93.
        int line = b.font.getLineHeight() + 2;
        int row5 = 128 * (33 + 5 * line);
        int row6 = 128 * (33 + 6 * line);
        // Only the risen type's line changes; the next line down stays the same.
        assertFalse(Arrays.equals(steady, row5, row6, risen, row5, row6));
        assertTrue(Arrays.equals(steady, row6, row6 + 128 * line, risen, row6, row6 + 128 * line));
    }

    @Test
    public void theBoardCursorKeepsItsPlaceWhenAShopsMenuIsLeft() {
        BoardScreen b = MidpHost.newBoard(0, 2);
        // Player 0 owns (0,1) with a building, so opening that cell leads to the shop menu, phase
        // 17.
        b.ownerGrid[0][1] = 0;
        b.buyProperty(0, 0, 1, (short) 3, (short) 0, (short) 0);
        b.bidderIndex = 0;
        b.changeGameState((short) 4);
        b.boardRow = 0;
        b.boardCol = 1;
        b.handleKey(5);
        MidpHost.finishLoading(b);
        assertEquals(17, b.phase);
        // Leaving the shop returns to the build turn (phase 4) with the cursor still on (0,1).
        b.advanceIfReady();
        MidpHost.finishLoading(b);
        assertEquals(4, b.phase);
        assertEquals(0, b.boardRow);
        assertEquals(1, b.boardCol);
    }

    @Test
    public void eachModeEndsTheGameByItsOwnRule() {
        BoardScreen b = MidpHost.newBoard(0, 5);
        assertFalse(b.isGameOver());
        // A cursor of -1 means no street is left, which ends mode 0 and mode 2 alike.
        b.cursor = -1;
        assertTrue("classic ends when no street is left", b.isGameOver());
        b.mode = 2;
        assertTrue(b.isGameOver());
        b.cursor = 0;
        b.mode = 1;
        // Mode 1 ends at 100000 cash, and mode 3 ends at 1000000.
        b.cash[3] = 99999;
        assertFalse(b.isGameOver());
        b.cash[3] = 100000;
        assertTrue(b.isGameOver());
        b.mode = 3;
        assertFalse(b.isGameOver());
        b.cash[3] = 1000000;
        assertTrue(b.isGameOver());
        b.cash[3] = 20000;
        // Three players below zero end the game, and so does the human below zero.
        b.cash[1] = b.cash[2] = b.cash[3] = -1;
        assertTrue("three players out", b.isGameOver());
        b.cash[1] = 20000;
        b.cash[0] = -1;
        assertTrue("the human is out", b.isGameOver());
        // The human with 4000 cash and no building is out; owning a cell with a type 3 building
        // keeps the game going.
        b.cash[0] = 4000;
        assertTrue("the human has too little cash and no building", b.isGameOver());
        b.cellTypes[0][0] = 3;
        b.ownerGrid[0][0] = 0;
        assertFalse(b.isGameOver());
    }
}
