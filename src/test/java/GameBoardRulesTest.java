import java.io.InputStream;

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
        Object board = Phone.newBoard();
        Phone.call(board, "start");
        return board;
    }

    /** Puts these targets {type, x, y, flag} on the board, all active. */
    private static void place(Object board, int[]... targets) throws Exception {
        // cells, cellActive, cellBounds and cellFrame are parallel arrays. Each needs one entry
        // per target, and cellCount must match.
        Phone.set(board, "cells", targets);
        Phone.set(board, "cellCount", targets.length);
        Phone.set(board, "cellActive", new byte[targets.length]);
        Phone.set(board, "cellBounds", new int[targets.length][4]);
        Phone.set(board, "cellFrame", new int[targets.length]);
        for (int i = 0; i < targets.length; i++) {
            ((byte[]) Phone.get(board, "cellActive"))[i] = 1;
            // Bounds are worked out from each placed cell, so blasts test against the new
            // positions.
            Phone.call(board, "updateBounds", i);
        }
    }

    /** A blast of a grenade (kind 0) or a strong bomb (1) at x, y, run until it is over. */
    private static void blast(Object board, int kind, int x, int y) throws Exception {
        Phone.set(board, "bombX", x);
        Phone.set(board, "bombY", y);
        int[] bomb = Phone.ints(board, "bombState");
        // These bombState entries and state 12 put the board straight into a blast at bombX,
        // bombY.
        bomb[0] = 2;
        bomb[1] = kind;
        bomb[4] = 1;
        Phone.set(board, "state", 12);
        // An update argument of 0 means no key held or released.
        Phone.call(board, "update", 0);
    }

    /** The points a grab of one target earns, reeled in to the boat. */
    private static int grab(Object board, int type, int flag, int combo) throws Exception {
        ((int[][]) Phone.get(board, "cells"))[0] = new int[] {type, 100, 200, flag};
        // The test relies on one update in state 13 adding the points and freeing the hook.
        Phone.set(board, "heldTarget", 0);
        Phone.set(board, "holdingTarget", true);
        // popup[0] is the combo count used in the scoring.
        Phone.ints(board, "popup")[0] = combo;
        Phone.set(board, "state", 13);
        int before = Phone.num(board, "score");
        Phone.call(board, "update", 0);
        return Phone.num(board, "score") - before;
    }

    @Test
    public void everyLevelLoadsItsMapAndRaisesTheTarget() throws Exception {
        Object board = newBoard();
        assertEquals(800, Phone.num(board, "targetScore"));
        assertEquals(2, Phone.num(board, "grenadeCount"));     // a new game's two grenades and two strong bombs
        assertEquals(2, Phone.num(board, "strongBombCount"));
        // The score is not touched by advance; it carries over as 900.
        Phone.set(board, "score", 900);
        int target = 800;
        for (int level = 2; level <= 50; level++) {
            Phone.call(board, "advance");
            // Each level adds 800 + (level - 1) * 50: level 2 adds 850 for 1650, level 3 adds 900
            // for 2550, and level 50 reaches 101250.
            target += 800 + (level - 1) * 50;
            assertEquals(target, Phone.num(board, "targetScore"));
            assertEquals(900, Phone.num(board, "score"));
            // A map is byte 1, the target count, then 6 bytes per target from byte 2: type, x and
            // y as little-endian 16-bit values, and a flag. With 9 targets the last one starts at
            // byte 50.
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
            // Without the hourglass every level starts with 60 on the timer.
            assertEquals(60, Phone.ints(board, "timer")[0]);
        }
    }

    @Test
    public void grabsScoreByTypeFlagAndCombo() throws Exception {
        Object board = newBoard();
        // A plain type 0 at combo 1 is worth its 600.
        assertEquals(600, grab(board, 0, 0, 1));
        assertEquals(800, grab(board, 0, 1, 1));     // a treasure brought out by a grenade is worth 200 more
        assertEquals(250 + 3 * 50, grab(board, 2, 0, 3));     // the third treasure in a row
        assertEquals(50, grab(board, 7, 0, 0));
        assertEquals(10, grab(board, 9, 0, 0));
        assertEquals(0, grab(board, 4, 0, 0));
        assertEquals(4, Phone.num(board, "state"));
        assertEquals(false, Phone.get(board, "holdingTarget"));
    }

    @Test
    public void itemsTakeEffectInTheNextLevel() throws Exception {
        Object board = newBoard();
        // Items 2 to 6 are the map, the alchemy, the hourglass, the power and the wormhole. The
        // scoring effects show at once; time, steps and speed change only after advance.
        for (int item = 2; item <= 6; item++) {
            Phone.call(board, "addPickup", item);
        }
        int rock = grab(board, 8, 0, 0);     // 藏宝图: rocks worth double and up to 99 more
        // A plain rock is worth 20, doubled to 40, plus 0 to 99, which gives 40 to 139.
        assertTrue("rock " + rock, rock >= 40 && rock < 140);
        int gem = grab(board, 0, 0, 1);     // 炼金药水: the top treasure worth 200 to 497 more
        // 600 plus 200 to 497.
        assertTrue("gem " + gem, gem >= 800 && gem <= 1097);
        Phone.call(board, "advance");
        int time = Phone.ints(board, "timer")[0];     // 永恒沙漏: 10 to 19 more time
        assertTrue("time " + time, time >= 70 && time < 80);
        assertEquals(2, Phone.num(board, "stepCount"));     // 力量药水: the hook moves twice a frame
        assertEquals(-1000, Phone.num(board, "speedDelta"));     // 虫洞药剂: back to the boat at once
    }

    @Test
    public void blastsCrackRocksClearTargetsAndChainBombs() throws Exception {
        Object board = newBoard();
        // Target 0 is a flagged box at the blast centre and target 1 a treasure 20 px left. Target
        // 2 is a bomb target 28 px below. Target 3, 55 px below, is reached only by target 2's own
        // blast. Target 4 lies far away.
        place(board, new int[] {6, 100, 200, 1}, new int[] {1, 80, 205, 0}, new int[] {10, 100, 228, 0},
            new int[] {2, 100, 255, 0}, new int[] {7, 200, 130, 0});
        byte[] active = (byte[]) Phone.get(board, "cellActive");
        int[][] cells = (int[][]) Phone.get(board, "cells");
        blast(board, 0, 100, 200);     // a grenade
        assertEquals(0, cells[0][0]);     // the flagged box brings out treasure
        assertEquals(1, active[0]);
        assertEquals(0, active[1]);     // a treasure hit is gone
        assertEquals(3, active[2]);     // the bomb target is set off
        assertEquals(1, active[3]);
        // The chain blast runs on over later updates. The cap of 12 makes a stuck state fail the
        // asserts instead of looping forever.
        for (int i = 0; i < 12 && Phone.num(board, "state") == 12; i++) {
            Phone.call(board, "update", 0);
        }
        assertEquals(0, active[2]);
        assertEquals(0, active[3]);     // blown up by the bomb target's chain blast
        assertEquals(0, active[0]);
        assertEquals(1, active[4]);     // far away: untouched
        assertEquals(6, Phone.num(board, "state"));

        Phone.call(board, "addPickup", 8);     // 精准研究: the blast spares treasure
        place(board, new int[] {3, 100, 200, 0}, new int[] {8, 120, 200, 0}, new int[] {6, 80, 200, 0});
        active = (byte[]) Phone.get(board, "cellActive");
        blast(board, 1, 100, 200);     // a strong bomb
        // Under 精准研究 the strong bomb removes only the rock; the treasure and the box stay active.
        assertArrayEquals(new byte[] {1, 0, 1}, active);
    }

    @Test
    public void aGrenadeCracksARockOneStepOrBreaksIt() throws Exception {
        Object board = newBoard();
        // The outcome is random, so 40 tries. A removed rock keeps type 7; one left active has
        // become type 8 or 0.
        for (int i = 0; i < 40; i++) {
            place(board, new int[] {7, 100, 200, 0});
            blast(board, 0, 100, 200);
            int type = ((int[][]) Phone.get(board, "cells"))[0][0];
            boolean gone = ((byte[]) Phone.get(board, "cellActive"))[0] == 0;
            assertTrue("type " + type + " gone " + gone, gone ? type == 7 : type == 8 || type == 0);
        }
    }

    @Test
    public void powerShotChargeSetsTheHooksBonuses() throws Exception {
        Object board = newBoard();
        Phone.set(board, "state", 14);
        Phone.set(board, "powerCharge", 85);
        // Update 3 holds the charge key; two held frames from 85 stop at the full bar.
        Phone.call(board, "update", 3);
        Phone.call(board, "update", 3);
        assertEquals(86, Phone.num(board, "powerCharge"));     // the bar is full
        // Update 15 is the release. A full bar gives these three values.
        Phone.call(board, "update", 15);     // released
        assertEquals(5, Phone.num(board, "state"));
        assertEquals(2, Phone.num(board, "volleyBonus"));
        assertEquals(4, Phone.num(board, "speedBonus"));
        assertEquals(-28, Phone.num(board, "speedPenalty"));
        Phone.set(board, "state", 14);
        Phone.call(board, "update", 0);     // neither held nor released: back to swinging
        assertEquals(4, Phone.num(board, "state"));
    }
}
