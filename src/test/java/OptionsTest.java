import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The options' rows; 5 toggles the checked row; the right soft key goes back. */
public class OptionsTest {
    @Test
    public void optionsToggleRowsAndGoBack() {
        Object screen = Phone.menu();
        Phone.pick(4);
        Phone.await("the options", () -> Phone.state() == 7);
        // Three rows, music, sound and vibration (0 to 2), wrapping both ways.
        Phone.press(50);     // up from music wraps to vibration
        assertEquals(2, Phone.num(screen, "selectedRow"));
        Phone.press(53);
        assertEquals(false, Phone.get(screen, "vibrateEnabled"));
        // Two downs go from vibration through music to sound. Only sound is switched off; music
        // stays on.
        Phone.press(56, 56, 53);     // wraps to music, then sound
        assertEquals(true, Phone.get(Phone.gameClass("MusicPlayer"), "soundMuted"));
        assertEquals(false, Phone.get(Phone.gameClass("MusicPlayer"), "musicMuted"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitMenu();
    }
}
