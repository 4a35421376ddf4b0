/*
 * Checks the main menu's continue item. With no save it starts level 1 with its 800 target. After
 * a record is stored, it starts level 3 with the stored score, target, grenades, strong bombs,
 * item flag and hook step count.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Continue starts at the saved level with the saved score, target, grenades, bombs and items. */
public class ContinueTest {
    @Test
    public void continueStartsTheSavedLevel() {
        Phone.menu();
        Phone.pick(1);     // no save: level 1
        Phone.await("level 1", () -> Phone.state() == 3 && Phone.num(Phone.board(), "state") == 1);
        assertEquals(1, Phone.num(Phone.board(), "level"));
        assertEquals(800, Phone.num(Phone.board(), "targetScore"));
        Phone.play(Phone.board());
        Phone.toMainMenu();

        // The record is written under the name the game reads on continue. The asserts below state
        // what it must restore.
        byte[] save = {3, 0, 0, 0, 0, (byte) 0xd2, 4, 0, (byte) 0xd0, 7, 0, 5, 4, 0, 0, 1, 0, 0, 0, 0, 0};
        Phone.call(Phone.gameClass("RecordStorage"), "saveRecord", "kmzshxb", save);
        Phone.pick(1);
        Phone.await("level 3", () -> Phone.state() == 3 && Phone.num(Phone.board(), "level") == 3);
        Object board = Phone.board();
        assertEquals(1234, Phone.num(board, "score"));
        assertEquals(2000 + 800 + 100, Phone.num(board, "targetScore"));
        assertEquals(5, Phone.num(board, "grenadeCount"));
        assertEquals(4, Phone.num(board, "strongBombCount"));
        assertEquals(1, Phone.ints(board, "pickupFlags")[4]);     // 力量药水 saved in effect
        assertEquals(2, Phone.num(board, "stepCount"));
    }
}
