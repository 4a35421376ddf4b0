/*
 * Uses the record store through the Phone helpers in two ways: two saves under the same name must
 * leave the second one readable, and a screen's saveProgress must write a 21-byte record whose
 * layout is checked byte by byte and which loadProgress restores into a fresh board.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The save that continue reads: the record store keeps the newest record; the save record's layout, written and read back. */
public class RecordStorageTest {
    @Test
    public void savedTwiceInARowLoadsTheSecond() throws Exception {
        Phone.start();
        Class<?> storage = Phone.gameClass("RecordStorage");
        // Bytes 0 and 5 differ between the two records, so the loaded array shows which save won.
        byte[] first = new byte[21];
        first[0] = 2;
        byte[] second = new byte[21];
        second[0] = 3;
        second[5] = 7;
        assertTrue((Boolean) Phone.call(storage, "saveRecord", "kmzshxb", first));
        assertTrue((Boolean) Phone.call(storage, "saveRecord", "kmzshxb", second));
        assertArrayEquals(second, (byte[]) Phone.call(storage, "loadRecord", "kmzshxb"));
    }

    @Test
    public void progressIsSavedInTheRecordLayoutAndLoadedBack() throws Exception {
        Phone.start();
        Object screen = Phone.screen();
        Object board = Phone.newBoard();
        Phone.set(screen, "game", board);
        Phone.set(screen, "level", 300);
        Phone.set(screen, "bestScore", 70000);
        Phone.set(board, "score", 123456);
        Phone.set(board, "targetScore", 54321);
        Phone.set(board, "grenadeCount", 3);
        Phone.set(board, "strongBombCount", 4);
        Phone.call(board, "addPickup", 2);
        Phone.call(board, "addPickup", 8);
        Phone.call(screen, "saveProgress");
        byte[] record = (byte[]) Phone.call(Phone.gameClass("RecordStorage"), "loadRecord", "kmzshxb");
        // Multi-byte values are stored low byte first: bytes 0-1 hold level (44 + 1*256 = 300),
        // 2-4 bestScore (112 + 17*256 + 65536 = 70000), 5-7 score, 8-10 targetScore, 11 grenades,
        // 12 strong bombs, and 13-19 the flags of pickups 2 through 8; the last of the 21 bytes is
        // not compared.
        assertArrayEquals(new byte[] {44, 1, 112, 17, 1, 64, (byte) 226, 1, 49, (byte) 212, 0, 3, 4, 1, 0, 0, 0, 0, 0, 1}
            , java.util.Arrays.copyOf(record, 20));
        assertEquals(21, record.length);

        Object loaded = Phone.newBoard();
        Phone.set(screen, "game", loaded);
        // Level was set on the screen before saving but is read back from the loaded board, while
        // bestScore returns to the screen.
        assertEquals(true, Phone.call(screen, "loadProgress", 1));
        assertEquals(300, Phone.num(loaded, "level"));
        assertEquals(70000, Phone.num(screen, "bestScore"));
        assertEquals(123456, Phone.num(loaded, "score"));
        assertEquals(54321, Phone.num(loaded, "targetScore"));
        assertEquals(3, Phone.num(loaded, "grenadeCount"));
        assertEquals(4, Phone.num(loaded, "strongBombCount"));
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 0, 0, 1}, Phone.ints(loaded, "pickupFlags"));
    }
}
