/*
 * Plays a never-activated game through its menus: Start opens the send prompt with two messages
 * left, and a send fails and shows the message lines. The right soft key steps back to the prompt
 * and then to the main menu, where Continue asks to send too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/** A game never activated: the billing stand-in answers unpaid, as it does unless a test asks. */
public class ActivationTest {
    @Test
    public void startAndContinueAskForActivationAndASendFails() throws Exception {
        start();
        press(FIRE);
        assertTrue(shown() instanceof SendCanvas);
        final SendCanvas send = (SendCanvas) shown();
        assertEquals("messages still to send", 2, getInt(send, "total") - getInt(send, "sentCount"));
        press(LEFT_SOFT);
        assertEquals("sending", 0, getInt(send, "state"));
        // The failed send's state 27 is polled for up to five seconds, not read at once.
        assertTrue(waitFor(5, new Check() {
            public boolean holds() throws Exception {
                return getInt(send, "state") == 27;
            }
        }));
        assertSame(MessageQueue.lines, get(send, "lines"));
        press(RIGHT_SOFT);
        assertEquals("back at the prompt", 1, getInt(send, "state"));
        press(RIGHT_SOFT);
        assertSame(midlet.canvas, shown());
        assertTrue(midlet.canvas.current instanceof MenuScreen);

        press(DOWN);
        press(FIRE);
        assertTrue("Continue asks too", shown() instanceof SendCanvas);
    }
}
