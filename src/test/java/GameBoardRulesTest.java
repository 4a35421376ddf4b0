import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the levels rest on: loading the maps, the targets, scoring, combos and item effects. */
public class GameBoardRulesTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /** A board as GameScreen makes one for a new game: level 1 loaded. */
    private static Object newBoard() throws Exception {
        Object board = Phone.gameClass("GameBoard").getConstructor(Phone.gameClass("GameScreen")).newInstance(Phone.screen());
        call(board, "start");
        return board;
    }

    private static void call(Object board, String method) throws Exception {
        board.getClass().getMethod(method).invoke(board);
    }

    private static void update(Object board, int key) throws Exception {
        Method m = board.getClass().getMethod("update", int.class);
        m.invoke(board, key);
    }

    /** The points a grab of one target earns, reeled in to the boat. */
    private static int grab(Object board, int type, int flag, int combo) throws Exception {
        ((int[][]) Phone.get(board, "cells"))[0] = new int[] {type, 100, 200, flag};
        Phone.set(board, "pendingIndex", 0);
        Phone.set(board, "bombPending", true);
        Phone.ints(board, "popup")[0] = combo;
        Phone.set(board, "state", 13);
        int before = Phone.num(board, "score");
        update(board, 0);
        return Phone.num(board, "score") - before;
    }

    @Test
    public void everyLevelLoadsItsMapAndRaisesTheTarget() throws Exception {
        Object board = newBoard();
        assertEquals(800, Phone.num(board, "targetScore"));
        assertEquals(2, Phone.num(board, "bombCount"));     // a new game's two grenades and two strong bombs
        assertEquals(2, Phone.num(board, "rocketCount"));
        Phone.set(board, "score", 900);
        int target = 800;
        for (int level = 2; level <= 50; level++) {
            call(board, "advance");
            target += 800 + (level - 1) * 50;
            assertEquals(target, Phone.num(board, "targetScore"));
            assertEquals(900, Phone.num(board, "score"));
            byte[] map = new byte[800];
            try (InputStream in = getClass().getResourceAsStream("/map/jlb240_" + level + ".map")) {
                in.read(map);
            }
            int[][] cells = (int[][]) Phone.get(board, "cells");
            assertEquals(map[1], cells.length);
            int[] last = cells[cells.length - 1];
            int at = 2 + 6 * (cells.length - 1);
            assertArrayEquals(new int[] {map[at], (map[at + 1] & 255) | (map[at + 2] & 255) << 8,
                (map[at + 3] & 255) | (map[at + 4] & 255) << 8, map[at + 5]}, last);
            assertEquals(60, Phone.ints(board, "timer")[0]);
        }
    }

    @Test
    public void grabsScoreByTypeFlagAndCombo() throws Exception {
        Object board = newBoard();
        assertEquals(600, grab(board, 0, 0, 1));
        assertEquals(800, grab(board, 0, 1, 1));     // a treasure brought out by a grenade is worth 200 more
        assertEquals(250 + 3 * 50, grab(board, 2, 0, 3));     // the third treasure in a row
        assertEquals(50, grab(board, 7, 0, 0));
        assertEquals(10, grab(board, 9, 0, 0));
        assertEquals(0, grab(board, 4, 0, 0));
        assertEquals(4, Phone.num(board, "state"));
        assertEquals(false, Phone.get(board, "bombPending"));
    }

    @Test
    public void itemsTakeEffectInTheNextLevel() throws Exception {
        Object board = newBoard();
        Method add = board.getClass().getMethod("addPickup", int.class);
        for (int item = 2; item <= 6; item++) {
            add.invoke(board, item);
        }
        int rock = grab(board, 8, 0, 0);     // 藏宝图: rocks worth double and up to 99 more
        assertTrue("rock " + rock, rock >= 40 && rock < 140);
        int gem = grab(board, 0, 0, 1);     // 炼金药水: the top treasure worth 200 to 497 more
        assertTrue("gem " + gem, gem >= 800 && gem <= 1097);
        call(board, "advance");
        int time = Phone.ints(board, "timer")[0];     // 永恒沙漏: 10 to 19 more time
        assertTrue("time " + time, time >= 70 && time < 80);
        assertEquals(2, Phone.num(board, "stepCount"));     // 力量药水: the hook moves twice a frame
        assertEquals(-1000, Phone.num(board, "speedDelta"));     // 虫洞药剂: back to the boat at once
    }
}
