import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Winning level 50 writes the best score into the saved record and returns to the main menu. */
public class Level50WonTest {
    @Test
    public void level50WonWritesBestScore() {
        Phone.menu();
        // A 21-byte record: byte 0 is level 50, and the best score of 100 sits in bytes 2 to 4,
        // little-endian.
        byte[] save = new byte[21];
        save[0] = 50;
        save[2] = 100;     // best score 100
        Phone.call(Phone.gameClass("RecordStorage"), "saveRecord", "kmzshxb", save);
        Phone.pick(1);
        Phone.await("level 50", () -> Phone.state() == 3 && Phone.num(Phone.board(), "level") == 50);
        Object board = Phone.board();
        Phone.play(board);
        // 70000 beats the saved 100 and fits in three bytes (up to 16777215). The level byte stays
        // 50.
        Phone.endLevel(board, 70000);
        Phone.awaitMenu();
        byte[] record = (byte[]) Phone.call(Phone.gameClass("RecordStorage"), "loadRecord", "kmzshxb");
        assertEquals(70000, (record[2] & 255) | (record[3] & 255) << 8 | (record[4] & 255) << 16);
        assertEquals(50, record[0]);
    }
}
