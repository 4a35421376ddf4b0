/*
 * Places each of the nine shop items at level 20 and checks the row it fills and its price range,
 * then checks that a high level caps the price.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shop's prices: the item's base price, twice the level and up to 199 more, at most 999. */
public class ShopRulesTest {
    /**
     * Base prices by item number; at level 20 a price must lie from base + 40 to base + 239, so
     * item 3 allows 540 to 739.
     */
    private static final int[] BASE = {50, 100, 50, 500, 200, 300, 400, 300, 500};

    @Test
    public void pricesFollowItemAndLevelUpTo999() throws Exception {
        Phone.start();
        Object screen = Phone.screen();
        // The table is read back from the screen, so cells is the array placeItem writes: column 0
        // becomes 1, column 1 the item and column 4 the price.
        Phone.set(screen, "cells", new int[9][5]);
        int[][] cells = (int[][]) Phone.get(screen, "cells");
        for (int item = 0; item < 9; item++) {
            Phone.set(screen, "level", 20);
            Phone.call(screen, "placeItem", item, item);
            assertEquals(1, cells[item][0]);
            assertEquals(item, cells[item][1]);
            int price = cells[item][4];
            assertTrue("item " + item + " price " + price, price >= BASE[item] + 40 && price < BASE[item] + 240);
        }
        Phone.set(screen, "level", 300);
        // Item 3 at level 300 starts at 500 + 600 = 1100, above the cap, so the price in row 0
        // reads 999.
        Phone.call(screen, "placeItem", 0, 3);
        assertEquals(999, cells[0][4]);
    }
}
