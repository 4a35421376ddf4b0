/*
 * Starts level 1 and fires the hook with 5, up to twenty times, until a grab is reeled in. It then
 * checks that the score rose by the POINTS entry for that target's type. A shot that comes back
 * empty, or that catches a type 6 target, just moves on to the next shot.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new game plays level 1: the hook is fired, grabs a target, reels it in, and its points are added. */
public class NewGameTest {
    /**
     * Points for each target type 0 to 10 from a plain grab, for example type 0 earns 600 and type
     * 9 earns 10.
     */
    private static final int[] POINTS = {600, 500, 250, 100, 0, 0, 0, 50, 20, 10, 0};

    @Test
    public void newGameGrabsATargetAndAddsItsPoints() {
        Object board = Phone.newGame();
        assertEquals(1, Phone.num(board, "level"));
        assertEquals(800, Phone.num(board, "targetScore"));
        assertEquals(9, Phone.num(board, "cellCount"));
        Phone.play(board);
        for (int shot = 0; shot < 20; shot++) {
            int before = Phone.num(board, "score");
            Phone.press(53);
            Phone.await("the hook out", () -> Phone.num(board, "state") != 4);
            // The wait also ends on state 13 or a held target, so a catch is seen before it is
            // reeled in.
            Phone.await("the hook back", () -> Phone.num(board, "state") == 4 || Phone.num(board, "state") == 13
                    || (Boolean) Phone.get(board, "holdingTarget"));
            if ((Boolean) Phone.get(board, "holdingTarget")) {
                int type = ((int[][]) Phone.get(board, "cells"))[Phone.num(board, "heldTarget")][0];
                Phone.await("the target reeled in", () -> Phone.num(board, "state") == 4
                        && !(Boolean) Phone.get(board, "holdingTarget"));
                if (type != 6) {
                    assertEquals("points of type " + type, POINTS[type], Phone.num(board, "score") - before);
                    return;
                }
            } else {
                Phone.await("the hook back", () -> Phone.num(board, "state") == 4);
            }
        }
        assertTrue("no target grabbed in 20 shots", false);
    }
}
