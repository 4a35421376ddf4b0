/*
 * Drives a started game through a key press, a wait while the charge builds and a release, then
 * checks that the hook's speed change matches the charge read back from the board.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Holding 8 charges the power bar; releasing fires a faster hook. */
public class PowerShotTest {
    @Test
    public void holdingEightChargesAndReleasingFiresFaster() {
        Object board = Phone.newGame();
        Phone.play(board);
        Phone.down(56);
        Phone.await("the charge", () -> Phone.num(board, "state") == 14 && Phone.num(board, "powerCharge") >= 45);
        Phone.up(56);
        Phone.await("the hook fired", () -> Phone.num(board, "state") != 14);
        // The charge is read only after the state leaves 14, so it is the value the release left
        // behind.
        int charge = Phone.num(board, "powerCharge");
        Phone.await("the hook reeling", () -> Phone.num(board, "state") == 6 || Phone.num(board, "state") == 13);
        // When a target is held, its weight is found through column 0 of its cells row and added
        // back to the expected speed change; otherwise nothing is added.
        int bonus = (Boolean) Phone.get(board, "holdingTarget")
            ? Phone.ints(board, "targetWeight")[((int[][]) Phone.get(board, "cells"))[Phone.num(board, "heldTarget")][0]] : 0;
        assertTrue(charge >= 45);
        // For example, a charge of 45 with nothing held gives -20 - 15 + 0 = -35; integer division
        // means charges 45 to 47 all take off 15.
        assertEquals(-20 - charge / 3 + bonus, Phone.num(board, "speedDelta"));     // reeled in faster by the charge
    }
}
