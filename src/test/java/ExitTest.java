/*
 * Walks the main menu's exit item. The left soft key goes back to the menu with the cursor still
 * on exit, and 5 reopens the picture. The right soft key goes on, and the left soft key then makes
 * the phone open the portal and end.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The exit pictures: back to the menu, or on to the portal and exit. */
public class ExitTest {
    @Test
    public void exitPicturesGoBackOrExit() {
        Object screen = Phone.menu();
        Phone.pick(6);
        Phone.await("the exit picture", () -> Phone.num(screen, "subState") == 9);
        assertNotNull(Phone.get(screen, "logoImage"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await("the main menu", () -> Phone.num(screen, "subState") == 1);
        assertEquals(6, Phone.num(screen, "cursorIndex"));
        Phone.press(53);
        Phone.await("the exit picture", () -> Phone.num(screen, "subState") == 9);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(10, Phone.num(screen, "subState"));
        assertEquals(0, Phone.calls.size());
        // Only a key-down is sent, with no release and no wait for the loop, so the two recorded
        // calls are polled for.
        Phone.down(Phone.LEFT_SOFT);
        Phone.await("the phone told", () -> Phone.calls.size() == 2);
        assertEquals("platformRequest http://portal.example/go/more", Phone.calls.get(0));
        assertEquals("notifyDestroyed", Phone.calls.get(1));
    }
}
