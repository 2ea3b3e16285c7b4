import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the round rests on: AI bids, colour groups, demand and the end of the game. */
public class RulesTest {

    @Test
    public void anAiBidStaysAboveTheCurrentBidAndWithinItsCash() {
        for (int seed = 0; seed < 200; seed++) {
            BoardScreen b = MidpHost.newBoard(0, seed);
            b.bidderIndex = (short) (1 + seed % 3);
            int bidder = b.levels[b.bidderIndex];
            int cash = 1000 + b.randomInt(20000);
            int before = b.randomInt(15000);
            b.values[bidder] = cash;
            b.currentBid = before;
            b.placeAiBid();
            assertEquals(b.currentBid + 1, b.bidAmount);
            if (cash <= before + before / 10 + 1) {
                assertEquals("no bid without enough cash", before, b.currentBid);
                assertEquals(0, b.bidsMade[b.bidderIndex]);
            } else if (b.bidsMade[b.bidderIndex] != 0) {
                assertTrue(b.currentBid > before);
                assertTrue(b.currentBid <= cash);
                assertEquals(b.bidderIndex, b.bidIndex);
            }
        }
    }

    @Test
    public void aColourGroupIsCompleteOnlyWhenOneOwnerHoldsEveryCell() {
        BoardScreen b = MidpHost.newBoard(0, 7);
        for (short[] row : b.ownerGrid) {
            java.util.Arrays.fill(row, (short) -1);
        }
        int red = BoardScreen.colorGrid[0][0];
        b.ownerGrid[0][0] = 2;
        assertFalse(b.allCellsMatch(red, 2));
        assertEquals(1, b.countOwned(red, 2));
        b.ownerGrid[1][0] = 2;
        assertTrue(b.allCellsMatch(red, 2));
        assertEquals(2, b.countOwned(red, 2));
        assertFalse(b.allCellsMatch(red, 1));
        assertFalse("a colour not on the board", b.allCellsMatch(0x123456, 2));
        assertEquals(1, b.countMatchingColors(2));
        // The four railroads share one colour, the three utilities another.
        for (int col = 0; col < 4; col++) {
            b.ownerGrid[5][col] = 3;
        }
        assertTrue(b.allCellsMatch(15724527, 3));
        assertEquals(4, b.countOwned(15724527, 3));
        b.ownerGrid[2][2] = 1;
        assertEquals(1, b.countOwned(15658734, 1));
    }

    @Test
    public void demandLevelsStayWithinTheirFiveSteps() {
        for (int seed = 0; seed < 50; seed++) {
            BoardScreen b = MidpHost.newBoard(0, seed);
            for (int[] track : b.cityRoutes) {
                assertEquals(2, track[0]);
                for (int level : track) {
                    assertTrue(level >= 0 && level <= 4);
                }
            }
        }
    }

    @Test
    public void eachModeEndsTheGameByItsOwnRule() {
        BoardScreen b = MidpHost.newBoard(0, 5);
        assertFalse(b.isGameOver());
        b.cursor = -1;
        assertTrue("classic ends when no street is left", b.isGameOver());
        b.mode = 2;
        assertTrue(b.isGameOver());
        b.cursor = 0;
        b.mode = 1;
        b.values[3] = 99999;
        assertFalse(b.isGameOver());
        b.values[3] = 100000;
        assertTrue(b.isGameOver());
        b.mode = 3;
        assertFalse(b.isGameOver());
        b.values[3] = 1000000;
        assertTrue(b.isGameOver());
        b.values[3] = 20000;
        b.values[1] = b.values[2] = b.values[3] = -1;
        assertTrue("three players out", b.isGameOver());
        b.values[1] = 20000;
        b.values[0] = -1;
        assertTrue("the human is out", b.isGameOver());
        b.values[0] = 4000;
        assertTrue("the human has too little cash and no building", b.isGameOver());
        b.cellValues[0][0] = 3;
        b.ownerGrid[0][0] = 0;
        assertFalse(b.isGameOver());
    }
}
