/*
 * Opens the pause menu during a level with the right soft key and drives each item in turn:
 * continue, help, options, high score and main menu. Answering the main menu's confirmation with 否
 * returns to the level.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pause menu: continue, help, options, high score, main menu with its confirmation. */
public class PauseMenuTest {
    @Test
    public void pauseMenuItemsWork() {
        Object board = Phone.newGame();
        Object screen = Phone.screen();
        Phone.play(board);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.state());
        assertEquals(0, Phone.num(screen, "subMode"));
        Phone.press(53);     // continue
        assertEquals(3, Phone.state());

        // Reopening the menu puts the cursor on continue, so one 8 reaches help. While the menu
        // stays open the cursor is kept, so each later single 8 moves one item down.
        Phone.press(Phone.RIGHT_SOFT, 56, 53);     // help
        assertEquals(3, Phone.num(screen, "subMode"));
        String help = (String) Phone.get(Phone.get(screen, "paginator"), "text");
        assertTrue(help.contains("长按数字8") && help.contains("9、精准研究："));
        Phone.press(53);
        assertEquals(0, Phone.num(screen, "subMode"));

        Phone.press(56, 53);     // options, and back
        assertEquals(7, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.state());

        Phone.press(56, 53);     // high score
        assertEquals(1, Phone.num(screen, "subMode"));
        Phone.press(53);
        assertEquals(3, Phone.state());

        // From continue, 2 wraps up to the last item, main menu.
        Phone.press(Phone.RIGHT_SOFT, 50, 53);     // main menu: 否 returns to the level
        assertEquals(4, Phone.num(screen, "subMode"));
        Phone.press(56, 53);
        assertEquals(3, Phone.state());
        Phone.toMainMenu();
    }
}
