import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** When the phone hides the game it waits for 5; in a level 5 opens the pause menu. */
public class InterruptionTest {
    @Test
    public void interruptionWaitsForFive() throws Exception {
        Object screen = Phone.menu();
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        // The pause screen (state 8) comes up from the menu too. There, 5 returns to the menu,
        // state 2.
        assertEquals(8, Phone.state());
        Phone.press(53);
        assertEquals(2, Phone.state());

        Object board = Phone.newGameFromMenu();
        Phone.play(board);
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(8, Phone.state());
        Phone.press(56);     // only 5 resumes
        assertEquals(8, Phone.state());
        Phone.press(53);
        // In a level, 5 does not go straight back to play: it opens the pause menu at its first
        // item.
        assertEquals(5, Phone.state());
        assertEquals(0, Phone.num(screen, "subMode"));
    }
}
