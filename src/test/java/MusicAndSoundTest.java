import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The title music loops while music is on; sounds play while sound is on; nothing when off. */
public class MusicAndSoundTest {
    private static final int STARTED = Player.STARTED;

    private static Object player() {
        return Phone.get(Phone.screen(), "musicPlayer");
    }

    private static int playerState() {
        Player p = (Player) Phone.get(player(), "player");
        // -1 when no player exists, for example after music is turned off.
        return p == null ? -1 : p.getState();
    }

    @Test
    public void musicLoopsAndStopsWhenOffAndSoundsFollowTheirSetting() throws Exception {
        Object screen = Phone.startGame();
        Phone.await("the title music", () -> Phone.num(player(), "currentIndex") == 0);
        Phone.await("the music started", () -> playerState() == STARTED);
        Phone.sleep(2600);     // past the end of the 2 s track: it starts again
        // The loop starts the same track, index 0, again.
        Phone.await("the music started again", () -> playerState() == STARTED && Phone.num(player(), "currentIndex") == 0);

        Phone.press(53);
        Phone.awaitMenu();
        // Four downs from new game reach item 4, the options.
        Phone.press(56, 56, 56, 56, 53);     // options
        Phone.await("the options", () -> Phone.state() == 7);
        // The first row is music. Two frames later its player is released and playing is false.
        Phone.press(53);     // music row: off
        assertTrue((Boolean) Phone.get(player().getClass(), "musicMuted"));
        Phone.frame();
        Phone.frame();
        assertNull(Phone.get(player(), "player"));
        assertFalse((Boolean) Phone.get(player().getClass(), "playing"));

        // Music and sound are muted separately, so with music off this sound still loads.
        Phone.call(screen, "playSound", 4, false);     // the catch sound, sound on
        assertEquals(4, Phone.num(player(), "currentIndex"));
        assertNotNull(Phone.get(player(), "player"));     // the null device may finish it at once

        Phone.press(56, 53);     // sound row: off
        assertTrue((Boolean) Phone.get(player().getClass(), "soundMuted"));
        // The test waits for the catch sound to end before checking that a muted sound loads
        // nothing.
        Phone.await("the catch sound over", () -> !(Boolean) Phone.get(player().getClass(), "playing"));
        Phone.call(screen, "playSound", 1, false);     // the win sound, sound off: nothing
        // currentIndex stays 4: nothing was loaded for the win sound.
        assertEquals(4, Phone.num(player(), "currentIndex"));

        // soundMuted is static, so it is turned back on for whatever runs next in this JVM.
        Phone.press(53);     // sound row: on
        // A MusicPlayer of its own, whose track 5 points at a resource that does not exist.
        Object failing = Phone.gameClass("MusicPlayer").getConstructor().newInstance();
        ((String[]) Phone.get(failing, "trackPaths"))[5] = "/missing.mid";
        Phone.call(failing, "play", 5, false, true);     // the track fails to load
        // A failed load leaves no player behind; the second play tries to load again and still
        // ends with null.
        Phone.call(failing, "play", 5, false, true);     // played again: it is loaded anew, no crash
        assertNull(Phone.get(failing, "player"));
    }
}
