/*
 * Opens help from the main menu and checks that the paginator holds the first two texts joined by
 * '&'. 8 turns a page only when the lines exceed one page, and 2 turns back. From help, 5 returns
 * to the menu; from the about text, the right soft key does.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Help and about show paged text; 2/8 turn pages; 5 or a soft key returns. */
public class HelpAndAboutTest {
    @Test
    public void helpAndAboutPageAndReturn() {
        Object screen = Phone.menu();
        Object text = Phone.get(screen, "paginator");
        String[] texts = (String[]) Phone.get(Phone.gameClass("TextPaginator"), "texts");
        Phone.pick(2);
        Phone.await("the help", () -> Phone.num(screen, "subState") == 4);
        assertEquals(texts[0] + "&" + texts[1], Phone.get(text, "text"));
        boolean pages = Phone.num(text, "lineCount") > Phone.num(text, "linesPerPage");
        Phone.press(56);
        // With everything on one page, 8 leaves firstLine at 0.
        assertEquals(pages ? Phone.num(text, "linesPerPage") : 0, Phone.num(text, "firstLine"));
        Phone.press(50);
        assertEquals(0, Phone.num(text, "firstLine"));
        Phone.press(53);
        assertEquals(1, Phone.num(screen, "subState"));
        // The menu's cursor is still on help, so three 8s move it down to about.
        Phone.press(56, 56, 56, 53);     // from help down to about
        Phone.await("the about text", () -> Phone.num(screen, "subState") == 4);
        assertEquals(texts[2], Phone.get(text, "text"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.num(screen, "subState"));
    }
}
