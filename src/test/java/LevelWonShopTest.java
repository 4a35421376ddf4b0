/*
 * Ends level 1 with exactly its 800 target, which opens the shop. It checks that the first cell
 * holds the level's grenade, that buying needs more gold than the price, and that a second buy
 * asks for a choice. The right soft key then starts level 2 with the bought grenade.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A won level opens the shop; buying, its refusals, and the next level with the bought item. */
public class LevelWonShopTest {
    @Test
    public void wonLevelShopBuysAndStartsTheNextLevel() {
        Object board = Phone.newGame();
        Phone.play(board);
        Phone.endLevel(board, 800);
        Phone.await("the shop", () -> Phone.state() == 6);
        Object screen = Phone.screen();
        Object banner = Phone.get(Phone.gameClass("Banner"), "instance");
        String[] texts = (String[]) Phone.get(Phone.gameClass("TextPaginator"), "texts");
        int[][] cells = (int[][]) Phone.get(screen, "cells");
        assertEquals(1, cells[0][0]);     // level 1's bonus item, a grenade, in the first cell
        assertEquals(0, cells[0][1]);
        assertEquals(texts[4] + texts[15], Phone.get(Phone.get(screen, "paginator"), "text"));
        int price = cells[0][4];
        assertEquals(String.valueOf(price).length(), Phone.ints(board, "priceDigitsLen")[1]);

        // A score equal to the price is refused, so a buy needs strictly more. With price + 100,
        // the 100 is what remains.
        Phone.set(board, "score", price);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("您的金子数量不足", Phone.get(banner, "text"));
        Phone.set(board, "score", price + 100);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("您购买了一颗手雷", Phone.get(banner, "text"));
        assertEquals(100, Phone.num(board, "score"));
        // After a buy no cell is selected, so pressing buy again only shows the banner.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("请先选择一个货物", Phone.get(banner, "text"));
        Phone.press(54, 56);     // right, down
        assertEquals(4, Phone.num(screen, "selectedCell"));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("level 2", () -> Phone.state() == 3 && Phone.num(board, "level") == 2);
        // Level 2's target adds 800 + (2 - 1) * 50 = 850 to level 1's 800.
        assertEquals(800 + 850, Phone.num(board, "targetScore"));
        assertEquals(3, Phone.num(board, "grenadeCount"));
        assertEquals(2, ((byte[]) Phone.call(Phone.gameClass("RecordStorage"), "loadRecord", "kmzshxb"))[0]);
    }
}
