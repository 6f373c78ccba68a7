/*
 * The main menu is driven by keys from a fresh start(), and its cursor and shown panel are read
 * through getInt. The cursor covers entries 0 to 4 and wraps both ways, with RIGHT and LEFT acting
 * as DOWN and UP. The tests run in name order, so c_ ends the MIDlet only after the others have
 * used it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu as the game starts: its cursor, its text panels and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_cursorWrapsAroundTheFiveEntries() throws Exception {
        start();
        GameScreen menu = midlet.canvas.current;
        assertTrue(menu instanceof MenuScreen);
        // UP from entry 0 wraps to entry 4.
        press(UP);
        assertEquals(4, getInt(menu, "cursor"));
        press(DOWN);
        // RIGHT moves the cursor like DOWN, taking it from 0 to 1.
        press(RIGHT);
        assertEquals(1, getInt(menu, "cursor"));
        press(LEFT);
        press(LEFT);
        assertEquals(4, getInt(menu, "cursor"));
        press(DOWN);
        // DOWN from entry 4 wraps to entry 0.
        assertEquals(0, getInt(menu, "cursor"));
    }

    @Test
    public void b_helpScrollsWithinItsBoundsAndContactGoesBack() throws Exception {
        start();
        GameScreen menu = midlet.canvas.current;
        press(DOWN);
        press(DOWN);
        // Cursor 2 opens screen 1, the help.
        press(FIRE);
        assertEquals(1, getInt(menu, "screen"));
        for (int i = 0; i < 10; i++) {
            press(DOWN);
        }
        // Each DOWN scrolls 20 and stops at 140, so seven presses reach the bound and the other
        // three change nothing.
        assertEquals(140, midlet.canvas.scrollY);
        press(UP);
        assertEquals(120, midlet.canvas.scrollY);
        press(RIGHT_SOFT);
        assertEquals(0, getInt(menu, "screen"));
        assertEquals(0, midlet.canvas.scrollY);
        // The cursor kept 2 through the help, so DOWN makes it 3, which opens screen 3.
        press(DOWN);
        press(FIRE);
        assertEquals(3, getInt(menu, "screen"));
        press(RIGHT_SOFT);
        assertEquals(0, getInt(menu, "screen"));
        // Three UPs from 3 reach 0, which shows that the cursor survived both panels.
        press(UP);
        press(UP);
        press(UP);
        assertEquals(0, getInt(menu, "cursor"));
    }

    /** Quitting leaves the MIDlet for good, so it is done last: the names run in order. */

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        start();
        // UP from 0 selects entry 4, the entry whose FIRE ends the MIDlet.
        press(UP);
        // the MIDlet is gone before the key could be released
        display().keyPressed(FIRE);
        // Polls until MIDletBridge reports a current MIDlet other than this one.
        assertTrue(waitFor(5, new Check() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        }));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
