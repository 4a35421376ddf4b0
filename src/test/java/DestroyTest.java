/*
 * Finds the thread running GameScreen.run by scanning every live thread's stack. It then has the
 * emulator destroy the MIDlet and expects that thread to end.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** When the phone ends the MIDlet the game loop stops. */
public class DestroyTest {
    @Test
    public void destroyStopsTheGameLoop() throws Exception {
        Phone.startGame();
        Thread loop = null;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run")) {
                    loop = e.getKey();
                }
            }
        }
        assertTrue(loop != null && loop.isAlive());
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        // join gives up after 10 s even if the loop still runs, so the assert below decides.
        loop.join(10000);
        assertTrue(!loop.isAlive());
    }
}
