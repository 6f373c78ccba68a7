package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.MainMidlet;

/**
 * Runs the game in MicroEmulator's headless mode, once per test JVM, and plays it through the
 * keys as a player does. Key codes are the device's: -1 to -4 up, down, left, right, -5 fire, -6
 * and -7 the left and right soft keys, 'r' and 'y' the keypad's 1 and 3.
 */
final class Emulator {
    /**
     * These are the device's key codes for the four directions, fire and the left and right soft
     * keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Check {
        boolean holds() throws Exception;
    }

    static MainMidlet midlet;

    static MainMidlet start() throws Exception {
        if (midlet == null) {
            // A 320 by 240 device. The system class loader makes statics the tests set, such as
            // MessageQueue.paid and MainMidlet.started, the same ones the game reads.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240", "main.MainMidlet" });
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
            // the canvas runs its screen after 20 frames
            sleepFrames(25);
        }
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable shown() {
        return display().getCurrent();
    }

    static void press(int keyCode) throws Exception {
        // The key is held for one frame and then released, so the game sees exactly one press.
        display().keyPressed(keyCode);
        sleepFrames(1);
        display().keyReleased(keyCode);
        sleepFrames(1);
    }

    static void hold(int keyCode, int frames) throws Exception {
        display().keyPressed(keyCode);
        sleepFrames(frames);
        display().keyReleased(keyCode);
        sleepFrames(1);
    }

    static void sleepFrames(int frames) throws Exception {
        // A frame is taken as 50 ms, so the 25 frames at start wait 1.25 seconds.
        Thread.sleep(50L * frames);
    }

    /** Waits up to the given seconds for the check to hold, and says whether it did. */
    static boolean waitFor(int seconds, Check check) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (check.holds()) {
                return true;
            }
            Thread.sleep(20L);
        }
        // One last check after the deadline, so a state reached during the final sleep still
        // counts.
        return check.holds();
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so the search climbs superclasses
        // until one declares the name. If none does, the exception is rethrown.
        Class c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static int getInt(Object owner, String name) throws Exception {
        // Any numeric field, byte and short included, is read as an int.
        return ((Number) get(owner, name)).intValue();
    }

    static int screenState(StageScreen stage) throws Exception {
        return getInt(stage, "screenState");
    }

    /**
     * Activates the game from the main menu's Start as a paying player would: the test's own call
     * makes the billing stand-in answer paid, then every message is sent. Returns the first stage,
     * once it can be played.
     */
    static StageScreen activate() throws Exception {
        start();
        // Activation lasts for the whole JVM, so a later caller only waits for a stage.
        if (MessageQueue.paid) {
            return playable();
        }
        // Set before Start is pressed, since the sends read it.
        MessageQueue.paid = true;
        press(FIRE);
        if (!waitFor(60, new Check() {
            public boolean holds() throws Exception {
                // Each time the prompt (state 1) shows, the left soft key sends the next message.
                // It is done once the canvas is back.
                if (shown() instanceof SendCanvas && getInt(shown(), "state") == 1) {
                    press(LEFT_SOFT);
                }
                return shown() == midlet.canvas;
            }
        })) {
            throw new AssertionError("the activation did not end");
        }
        return playable();
    }

    /** Waits until the canvas runs a stage in play (state 2) and returns it. */
    static StageScreen playable() throws Exception {
        if (!waitFor(20, new Check() {
            public boolean holds() throws Exception {
                return midlet.canvas.current instanceof StageScreen && screenState((StageScreen) midlet.canvas.current) == 2;
            }
        })) {
            throw new AssertionError("no stage came into play");
        }
        return (StageScreen) midlet.canvas.current;
    }

    /** From a stage, the in-game menu's last entry goes back to the main menu. */
    static void toMainMenu() throws Exception {
        final StageScreen stage = (StageScreen) midlet.canvas.current;
        // keys wait while the hero is locked in a hit
        if (!waitFor(10, new Check() {
            public boolean holds() throws Exception {
                // The left soft key is pressed only while no hit lock is on, and retried until the
                // in-game menu (state 4) opens.
                if (stage.hero.lockTimer() == 0) {
                    press(LEFT_SOFT);
                }
                return screenState(stage) == 4;
            }
        })) {
            throw new AssertionError("the in-game menu did not open");
        }
        // UP from the first of the three entries wraps to the last.
        press(UP);
        press(FIRE);
    }

    /** From a stage, goes back to the main menu and continues at the given level. */
    static StageScreen playLevel(int level) throws Exception {
        toMainMenu();
        // The level is set before Continue, which is the entry below Start, so Continue starts
        // that level.
        midlet.canvas.level = level;
        press(DOWN);
        press(FIRE);
        return playable();
    }
}
