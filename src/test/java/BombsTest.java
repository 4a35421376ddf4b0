import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** In a level 4 throws a grenade, 6 a strong bomb; the counts go down; with none left the key does nothing. */
public class BombsTest {
    /**
     * The blast counts as over when the board is back at 4 or at 13. Once it is over, the test
     * waits again for 4 so the next key lands on a swinging hook.
     */
    private static void throwAndWait(Object board, int key) {
        Phone.press(key);
        Phone.await("the blast over", () -> Phone.num(board, "state") == 4 || Phone.num(board, "state") == 13);
        Phone.await("the hook swinging", () -> Phone.num(board, "state") == 4);
    }

    @Test
    public void grenadesAndBombsAreThrownUntilNoneLeft() {
        Object board = Phone.newGame();
        Phone.play(board);
        throwAndWait(board, 52);
        assertEquals(1, Phone.num(board, "grenadeCount"));
        throwAndWait(board, 52);
        assertEquals(0, Phone.num(board, "grenadeCount"));
        // With no grenades left the key starts nothing: the state stays 4 and bombState[0] stays
        // 0.
        Phone.press(52);     // none left: the hook swings on
        assertEquals(4, Phone.num(board, "state"));
        assertEquals(0, Phone.ints(board, "bombState")[0]);
        // Strong bombs are counted apart from grenades, so one is still thrown: 2 becomes 1.
        throwAndWait(board, 54);
        assertEquals(1, Phone.num(board, "strongBombCount"));
        assertEquals(0, Phone.num(board, "grenadeCount"));
    }
}
