import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The code * # 0 9 # in a level brings the score to the target and wins the level. */
public class CheatCodeTest {
    @Test
    public void codeWinsTheLevel() {
        Object board = Phone.newGame();
        Phone.play(board);
        // These are the MIDP key codes: 42 is *, 35 is #, and 48 to 57 are the digits. An 8 in
        // place of the 9 must leave the score at 0.
        Phone.press(42, 35, 48, 56, 35);     // a wrong digit: nothing
        assertEquals(0, Phone.num(board, "score"));
        Phone.press(42, 35, 48, 57, 35);
        // The code sets the score to level 1's target.
        assertEquals(800, Phone.num(board, "score"));
        Phone.await("the shop", () -> Phone.state() == 6);
    }
}
