/*
 * The game must hide when another screen takes the display and come back to what was running. When
 * hidden, the game shows a TitleScreen while keeping the running screen in canvas.previous and a
 * HelpScreen current. The right soft key then restores the running screen. The tests run in name
 * order, so a_ checks the main menu after start() before b_ checks a level after activate().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game hidden by the phone, as an incoming call does: the title screen, then the help, then
 * back to the screen that was running. The menu is hidden first, before the game is activated.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HiddenGameTest {
    static void hideAndComeBack(GameScreen running) throws Exception {
        midlet.display.setCurrent(new Form("call"));
        assertTrue(waitFor(2, new Check() {
            public boolean holds() {
                return shown() instanceof TitleScreen;
            }
        }));
        assertSame(running, midlet.canvas.previous);
        assertTrue(midlet.canvas.current instanceof HelpScreen);
        // 'g' puts the canvas back on the display, but the help stays current until the right soft
        // key.
        press('g');
        assertSame(midlet.canvas, shown());
        assertTrue(midlet.canvas.current instanceof HelpScreen);
        press(DOWN);
        assertEquals("the help scrolls", 20, midlet.canvas.scrollY);
        press(RIGHT_SOFT);
        assertSame(running, midlet.canvas.current);
        // Leaving the help resets scrollY to 0.
        assertEquals(0, midlet.canvas.scrollY);
    }

    @Test
    public void a_theMainMenu() throws Exception {
        start();
        hideAndComeBack(midlet.canvas.current);
        press(DOWN);
        assertEquals("the menu answers again", 1, getInt(midlet.canvas.current, "cursor"));
    }

    @Test
    public void b_aLevel() throws Exception {
        StageScreen stage = activate();
        hold(RIGHT, 4);
        int col = stage.hero.col();
        hideAndComeBack(stage);
        // The level is back in state 2, the state LevelTest waits for after loading, with the
        // hero's column unchanged.
        assertEquals(2, screenState(stage));
        assertEquals(col, stage.hero.col());
        hold(RIGHT, 2);
        assertTrue("the level goes on", stage.hero.col() > col);
    }
}
