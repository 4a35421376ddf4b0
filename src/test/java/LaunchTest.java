import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The sound question, the title screen, the main menu and its seven items. */
public class LaunchTest {
    @Test
    public void launchShowsSoundQuestionTitleAndMenu() {
        Phone.start();
        Phone.press(53);     // not a soft key: the question stays
        assertEquals("MenuCanvas", Phone.current().getClass().getName());
        Phone.press(Phone.RIGHT_SOFT);     // 否: music and sound off
        Phone.await("the title screen", () -> Phone.name(Phone.current()).equals("GameScreen") && Phone.state() == 1);
        assertEquals(true, Phone.get(Phone.gameClass("MusicPlayer"), "musicMuted"));
        assertEquals(true, Phone.get(Phone.gameClass("MusicPlayer"), "soundMuted"));
        // Two frames give the title screen its chance to start music. With music off no track is
        // chosen.
        Phone.frame();
        Phone.frame();
        assertEquals(-1, Phone.num(Phone.get(Phone.screen(), "musicPlayer"), "currentIndex"));     // no title music
        Phone.press(51);     // any key
        Object screen = Phone.screen();
        Phone.awaitMenu();
        // The seven items, 0 to 6, wrap both ways.
        Phone.press(50);     // up from the first item wraps to exit
        assertEquals(6, Phone.num(screen, "cursorIndex"));
        Phone.press(56, 56, 56);     // down wraps to the first item, then help
        assertEquals(2, Phone.num(screen, "cursorIndex"));
        Phone.press(53);
        Phone.await("the help text", () -> Phone.num(screen, "subState") == 4);
    }
}
