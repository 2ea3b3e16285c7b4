/*
 * Plays single steps of a round on boards from MidpHost.newBoard, each with its own seed, so the
 * cases depend neither on each other nor on the running game. changeGameState jumps straight into
 * a phase. handleKey feeds game key codes (5 opens and confirms, 9 plus a digit types that digit).
 * finishLoading and updateTimers run the timed steps in between. Cash figures are measured against
 * the 15000 each player starts with.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** One round's jobs on a board of its own: auction, build, manage, summary, and the game's end. */
public class RoundTest {

    /** A cell the player owns from the start. */
    private static int[] startingCell(BoardScreen b, int player) {
        // Scans rows 0..5 and columns 0..4 in order and returns the first cell the player owns.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                if (b.ownerGrid[r][c] == player) {
                    return new int[] {r, c};
                }
            }
        }
        throw new AssertionError("no cell");
    }

    /**
     * Opens the bid box with 5, lets the HUD text finish, types each digit as key 9 plus the
     * digit, and confirms with 5. A bid of 2000 sends 11, 9, 9, 9.
     */
    private static void typeBid(BoardScreen b, int amount) {
        b.handleKey(5);
        // The box takes digits only once the HUD text has run out.
        while (b.hud.text.length() > 0) {
            b.advanceIfReady();
        }
        for (char d : String.valueOf(amount).toCharArray()) {
            b.handleKey(9 + d - '0');
        }
        b.handleKey(5);
    }

    @Test
    public void theHighestBidWinsTheAuctionAndPaysIt() {
        BoardScreen b = MidpHost.newBoard(0, 1);
        // cursor is the street on offer, at row cursor / 5 and column cursor % 5; cell 7, for
        // example, is row 1, column 2.
        int cell = b.cursor;
        b.changeGameState((short) 3);
        b.handleKey(5);
        assertEquals(102, b.auctionView);
        typeBid(b, 2000);
        assertTrue("the computer player after you bids", b.bidsMade[1] > 2000);
        // The computer players take their turns as their time runs out.
        for (int i = 0; i < 100 && b.auctionView == 102; i++) {
            b.updateTimers(100);
        }
        assertEquals(103, b.auctionView);
        for (int bid : b.bidsMade) {
            assertTrue(bid <= b.currentBid);
        }
        // The winner is the player in the winning bid slot: it owns the cell, has paid its bid out
        // of 15000, and has the bid booked as its cost for round 0.
        int winner = b.turnOrder[b.bidIndex];
        assertEquals(b.currentBid, b.bidsMade[b.bidIndex]);
        assertEquals(winner, b.ownerGrid[cell / 5][cell % 5]);
        assertEquals(15000 - b.currentBid, b.cash[winner]);
        assertEquals(b.currentBid, b.costHistory[winner][0]);
    }

    @Test
    public void aHumanWinnersConfettiShowsEachOfItsFourKinds() {
        BoardScreen b = MidpHost.newBoard(0, 1);
        // The confetti art is blank: the opaque board art, cut the same 4 by 3, stands in for it.
        b.confetti = new ScrollArrow("board", 4, 3);
        // Makes the first bidder human and the auction's winner before the confetti is reset.
        b.bidIndex = 0;
        b.computer[b.turnOrder[0]] = 0;
        b.resetAllConfetti();
        java.util.Arrays.fill(b.confettiFrame, 3);
        java.util.Arrays.fill(b.confettiTime, 1275);
        int[] shown = MidpHost.pixels(160, b::drawConfetti);
        // The pixel on row 100, one right of the first piece's x, must not be that plain colour
        // value.
        assertNotEquals(12443819, shown[128 * 100 + b.confettiX[0] + 1] & 0xFFFFFF);
    }

    @Test
    public void aBuildingIsBoughtAndItsPriceSetInTheManageTurn() {
        BoardScreen b = MidpHost.newBoard(0, 2);
        int[] cell = startingCell(b, 0);
        b.bidderIndex = 0;
        // State 4 is the build turn. With the cursor on the player's own cell, 5 opens it and
        // loading leads to phase 6.
        b.changeGameState((short) 4);
        b.boardRow = (short) cell[0];
        b.boardCol = (short) cell[1];
        b.handleKey(5);
        MidpHost.finishLoading(b);
        assertEquals(6, b.phase);
        // This key sequence chooses and pays for a build costing 10000, ending in phase 25 with
        // cash 15000 minus 10000.
        b.handleKey(5);
        b.handleKey(4);
        b.handleKey(5);
        b.handleKey(5);
        b.handleKey(5);
        assertEquals(25, b.phase);
        assertEquals(15000 - 10000, b.cash[0]);
        assertEquals(10000, b.costHistory[0][0]);
        assertEquals(b.buildType, b.cellTypes[cell[0]][cell[1]]);
        assertEquals(1, b.buildingLevel[cell[0]][cell[1]]);

        b.changeGameState((short) 9);
        MidpHost.finishLoading(b);
        // Stock is emptied first, so the 200 asserted below comes from opening the shop.
        java.util.Arrays.fill(b.game.stock, 0);
        b.handleKey(5);
        MidpHost.finishLoading(b);
        assertEquals(10, b.phase);
        assertEquals("the shop's units as it stands", 200, b.game.stock[b.cellTypes[cell[0]][cell[1]]]);
        b.advanceIfReady();
        b.advanceIfReady();
        // Key 13 types 4 and key 9 types 0, so the price entered is 40.
        b.handleKey(13);
        b.handleKey(9);
        b.handleKey(5);
        MidpHost.finishLoading(b);
        assertEquals(9, b.phase);
        assertEquals(40, b.priceGrid[cell[0]][cell[1]]);
    }

    @Test
    public void theSummaryBooksRevenueAndUpkeep() {
        BoardScreen b = MidpHost.newBoard(0, 3);
        int[] cell = startingCell(b, 0);
        // Buying costs 5000. With 6000 revenue and 1000 upkeep, cash ends at 15000 − 5000 + 6000 −
        // 1000 = 15000.
        b.buyProperty(0, cell[0], cell[1], (short) 3, (short) 0, (short) 0);
        b.priceGrid[cell[0]][cell[1]] = 60;
        b.changeGameState((short) 30);
        // 100 units at 60 each against 1500 * 15 / 100 = 225 buyers; upkeep 1000.
        assertEquals(6000, b.lastIncome[cell[0]][cell[1]]);
        assertEquals(1000, b.lastUpkeep[cell[0]][cell[1]]);
        assertEquals(15000 - 5000 + 6000 - 1000, b.cash[0]);
        assertEquals(6000, b.incomeHistory[0][0]);
        assertEquals(5000 + 1000, b.costHistory[0][0]);
        assertEquals(8, b.ratingGrid[cell[0]][cell[1]]);
        // A second summary in the same round books nothing more.
        b.changeGameState((short) 30);
        assertEquals(15000 - 5000 + 6000 - 1000, b.cash[0]);
    }

    @Test
    public void theGameEndsWithTheRichestPlayerWinning() {
        // In mode 1, player 2 at 100000 cash reaches the end the next roll checks for: phase 15,
        // with player 2 as best.
        BoardScreen b = MidpHost.newBoard(1, 4);
        b.cash[2] = 100000;
        b.rollAndMove();
        assertEquals(15, b.phase);
        assertEquals(2, b.bestIndex);
    }
}
