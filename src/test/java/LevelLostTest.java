import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A lost level shows the fail banner, the score and the best score; 5 goes to the main menu. */
public class LevelLostTest {
    @Test
    public void lostLevelShowsScoresAndReturnsToMenu() {
        Object board = Phone.newGame();
        Phone.play(board);
        // A score of 0 is short of the 800 target, so time-up loses the level.
        Phone.endLevel(board, 0);
        Phone.await("the scores", () -> Phone.state() == 5 && Phone.num(Phone.screen(), "subMode") == 2);
        assertEquals(11, Phone.num(board, "state"));
        // These lengths count digits: 0 is one digit.
        assertEquals(1, Phone.ints(board, "scoreDisplayLen")[1]);     // score 0
        assertEquals(1, Phone.ints(board, "bestScoreDigitsLen")[1]);     // best score 0
        Phone.press(53);
        Phone.awaitMenu();
        // Back at the main menu the board is dropped.
        assertNull(Phone.get(Phone.screen(), "game"));
    }
}
