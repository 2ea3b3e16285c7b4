/*
 * Tests the More games list reached from the shared canvas's menu, and the codes typed there that
 * change its configuration. Each code is pressed as digit keys. Its effect is read back through
 * getConfigProperty, entries and moreGamesFlag. Case b builds on the configuration case a leaves
 * behind: MG_Impl set to static and the flag on.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The More games list reached from the main menu, and the configuration codes typed there. The
 * codes are kept for the whole run, so the cases go in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreGamesTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

    /**
     * Presses each digit as the key whose code is its character, so '8' is key 56.
     */
    private static void type(String digits) {
        for (char d : digits.toCharArray()) {
            MidpHost.press(d);
        }
    }

    @Test
    public void a_theListOpensFromTheMenuAndACodeSwitchesItOff() {
        GameCanvas c = MidpHost.atMenu();
        MoreGamesScreen more = c.moreGames;
        // Three products are listed by default, and main menu item 2 is More games.
        assertArrayEquals(new String[] {"Garden Planner", "Desert Rally", "Orbit Miner"}, more.entries);
        assertTrue(c.isMenuItemShown(2));
        // Up from New game passes Exit to More games.
        MidpHost.press(UP);
        MidpHost.press(UP);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.MORE_GAMES, c.screen);
        // DOWN then FIRE opens the second entry's product screen, so selectedIndex is 1.
        MidpHost.press(DOWN);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.PRODUCT, c.screen);
        assertEquals(1, more.selectedIndex);
        // Going back keeps More games as the selected menu item.
        MidpHost.press(RIGHT_SOFT);
        assertEquals(GameCanvas.MENU, c.screen);
        assertEquals(2, c.menuItem);
        // 87840 switches the list off and hides its menu item; 87841 turns it back on.
        type("87840");
        assertEquals(0, more.moreGamesFlag);
        assertFalse(c.isMenuItemShown(2));
        type("87841");
        assertEquals(1, more.moreGamesFlag);
        assertEquals("static", more.getConfigProperty("MG_Impl"));
    }

    @Test
    public void b_codesLimitRotateAndHideWhatTheServiceShows() {
        GameCanvas c = MidpHost.atMenu();
        MoreGamesScreen more = c.moreGames;
        type("87847");
        assertEquals("a value out of range is ignored", "static", more.getConfigProperty("MG_Impl"));
        // 87832 clears the first buy link, and 87830 restores it.
        type("87832");
        assertNull(more.getConfigProperty("MG_BUYURI_1"));
        type("87830");
        assertEquals("http://localhost/moregames/garden", more.getConfigProperty("MG_BUYURI_1"));
        // 87872 limits MG_PRODUCTS to two products, and 8792 swaps their order, which entries
        // follows.
        type("87872");
        assertEquals("GARDEN,RALLY", more.getConfigProperty("MG_PRODUCTS"));
        type("8792");
        assertEquals("RALLY,GARDEN", more.getConfigProperty("MG_PRODUCTS"));
        assertArrayEquals(new String[] {"Desert Rally", "Garden Planner"}, more.entries);
        // The first product shown is the second of the list: it is the one chosen and bought.
        while (c.menuItem != 2) {
            MidpHost.press(UP);
        }
        MidpHost.press(FIRE);
        MidpHost.press(FIRE);
        assertEquals(GameCanvas.PRODUCT, c.screen);
        // names is indexed by product id, so selectedIndex is the chosen product's id, and its buy
        // link is MG_BUYURI_ followed by id plus one.
        assertEquals("Desert Rally", more.names[more.selectedIndex]);
        assertEquals("http://localhost/moregames/rally", more.getConfigProperty("MG_BUYURI_" + (more.selectedIndex + 1)));
        MidpHost.press(RIGHT_SOFT);
        // 87870 empties MG_PRODUCTS, which also clears the flag.
        type("87870");
        assertEquals("", more.getConfigProperty("MG_PRODUCTS"));
        assertEquals(0, more.moreGamesFlag);
    }
}
