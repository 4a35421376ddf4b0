import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** More games asks the phone to open the portal, then the game exits. */
public class MoreGamesTest {
    @Test
    public void moreGamesOpensPortalAndExits() {
        Object screen = Phone.menu();
        // Item 3 is more games.
        Phone.pick(3);
        Phone.await("the exit", () -> (Boolean) Phone.get(screen.getClass(), "exitRequested"));
        // The harness records both calls instead of carrying them out. Only the portal request's
        // position is checked.
        Phone.await("the phone told", () -> Phone.calls.size() == 2);
        assertEquals("platformRequest http://portal.example/go/more", Phone.calls.get(0));
        assertTrue(Phone.calls.contains("notifyDestroyed"));
    }
}
