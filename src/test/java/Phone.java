import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Test harness: the game in the headless MicroEmulator of this JVM, keys in, the game's own objects out. */
public final class Phone {
    /**
     * The MIDP soft key codes MenuCanvas answers to.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The phone's platformRequest and notifyDestroyed calls, recorded instead of carried out. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private Phone() {
    }

    /** Starts the emulator with MainPro (once per JVM) and waits for the sound question. */
    public static void start() {
        // The emulator starts once per JVM. A later call passes only while the sound question is
        // still showing.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "MainPro"});
            MicroEmulator real = MIDletBridge.getMicroEmulator();
            // The proxy records platformRequest and notifyDestroyed; every other method goes to
            // the real emulator.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        calls.add("platformRequest " + args[0]);
                        // false tells the MIDlet it need not exit for the request to be handled.
                        return false;
                    }
                    if (m.getName().equals("notifyDestroyed")) {
                        calls.add("notifyDestroyed");
                        return null;
                    }
                    return m.invoke(real, args);
                }));
        }
        await("the sound question", () -> current() != null && name(current()).equals("MenuCanvas"));
    }

    /** Starts the emulator and answers the sound question with 是, as a player would. */
    public static Object startGame() {
        start();
        press(LEFT_SOFT);
        await("the title screen", () -> name(current()).equals("GameScreen") && state() == 1);
        return screen();
    }

    /** From the title screen to the main menu, its items shown. */
    public static Object menu() {
        Object screen = startGame();
        // Any key leaves the title screen.
        press(53);
        awaitMenu();
        return screen;
    }

    /** Opens the main menu's item (counted from 0) from its first item. */
    public static void pick(int item) {
        // The cursor must be on the first item: the item is reached by that many downs.
        for (int i = 0; i < item; i++) {
            press(56);
        }
        press(53);
    }

    /** From a level through the pause menu's 主菜单 and 是 back to the main menu. */
    public static void toMainMenu() {
        // Pause menu, up to its main menu item, 5 for the confirmation, then 5 for 是, its first
        // answer.
        press(RIGHT_SOFT, 50, 53, 53);
        awaitMenu();
    }

    /** Waits for the main menu with its items shown. */
    public static void awaitMenu() {
        await("the main menu", () -> state() == 2 && num(screen(), "subState") == 1);
    }

    /** A new board, as GameScreen makes one, not started. */
    public static Object newBoard() {
        try {
            return gameClass("GameBoard").getConstructor(gameClass("GameScreen")).newInstance(screen());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Ends the running level with the score given: time is up. */
    public static void endLevel(Object board, int score) {
        set(board, "score", score);
        // The score is set before the timer, so the level's end sees the score given.
        ints(board, "timer")[0] = 0;
    }

    /** A new game from the main menu: level 1's intro with its target. */
    public static Object newGame() {
        menu();
        return newGameFromMenu();
    }

    public static Object newGameFromMenu() {
        press(53);
        // 5 on the main menu's first item, new game.
        await("level 1's intro", () -> state() == 3 && num(board(), "state") == 1);
        return board();
    }

    /** Leaves the intro with 5 and waits for the hook to swing. */
    public static void play(Object board) {
        await("the level's intro", () -> num(board, "state") == 1);
        press(53);
        await("the hook swinging", () -> num(board, "state") == 4);
    }

    public static int[] ints(Object target, String name) {
        return (int[]) get(target, name);
    }

    public static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Object screen() {
        return get(midlet(), "game");
    }

    public static Object board() {
        return get(screen(), "game");
    }

    public static Object current() {
        return display().getCurrent();
    }

    public static int state() {
        return (Integer) get(screen(), "state");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static String name(Object o) {
        return o.getClass().getName();
    }

    /** Presses and releases a key; on the game screen waits until its loop has handled the key. */
    public static void press(int keyCode) {
        // Down and up first, then the queue is drained. On the game screen the test waits until
        // the loop has taken the key (pendingKey back to 0) and one frame has finished, so its
        // effect is visible.
        down(keyCode);
        up(keyCode);
        delivered();
        if (name(current()).equals("GameScreen")) {
            await("the key " + keyCode + " taken", () -> num(screen(), "pendingKey") == 0);
            frame();
        }
    }

    public static void down(int keyCode) {
        display().keyPressed(keyCode);
    }

    /** Waits until the phone's event queue has handed on the keys put in so far. */
    public static void delivered() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events queued before it, so its countDown means earlier keys
        // have been delivered.
        display().getDisplay().callSerially(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void up(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Waits for the end of the game loop's current frame. */
    public static void frame() {
        // lastFrameTime changes every frame; a new value means at least one frame has ended since
        // the call.
        long last = (Long) get(screen(), "lastFrameTime");
        await("a frame", () -> (Long) get(screen(), "lastFrameTime") != last);
    }

    public static void press(int... keyCodes) {
        for (int k : keyCodes) {
            press(k);
        }
    }

    /** Polls the condition until it holds, failing after 30 s. */
    public static void await(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField sees only one class's own fields, so the search climbs the
        // superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A field of the object (or a static field, given a Class). */
    public static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int num(Object target, String name) {
        // Only for int fields: the value must unbox as an Integer.
        return (Integer) get(target, name);
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a method of the object (a static one, given a Class), private ones too. */
    public static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Matches on name and argument count only and takes the first hit; inherited methods are
        // not searched.
        for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A class of the game, as the emulator's class loader holds it. */
    public static Class<?> gameClass(String name) {
        try {
            // The class comes through the MIDlet's loader, so it matches the Class the game's
            // objects were made from.
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
