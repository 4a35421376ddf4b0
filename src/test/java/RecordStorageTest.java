import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** Job 8's save: the record store keeps the newest record after saving twice in a row. */
public class RecordStorageTest {
    @Test
    public void savedTwiceInARowLoadsTheSecond() throws Exception {
        Phone.start();
        Class<?> storage = Phone.gameClass("RecordStorage");
        Method save = storage.getMethod("saveRecord", String.class, byte[].class);
        Method load = storage.getMethod("loadRecord", String.class);
        byte[] first = new byte[21];
        first[0] = 2;
        byte[] second = new byte[21];
        second[0] = 3;
        second[5] = 7;
        assertTrue((Boolean) save.invoke(null, "kmzshxb", first));
        assertTrue((Boolean) save.invoke(null, "kmzshxb", second));
        assertArrayEquals(second, (byte[]) load.invoke(null, "kmzshxb"));
    }
}
