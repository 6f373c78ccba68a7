/*
 * With every message sent, activation should be saved and the game should start without the menu.
 * After activate(), the StageScreen is current while MainMidlet.started stays false, and the first
 * value of record 1 in store "zxc" is true. A later FIRE on the main menu then goes straight to a
 * StageScreen on the canvas.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import main.MainMidlet;

/** The test's own call makes the billing stand-in answer paid, and every message is sent. */
public class PaidActivationTest {
    @Test
    public void sendingEveryMessageSavesTheActivationAndStartsTheGame() throws Exception {
        StageScreen stage = activate();
        assertSame(stage, midlet.canvas.current);
        assertFalse(MainMidlet.started);
        RecordStore store = RecordStore.openRecordStore("zxc", false);
        // Only the first boolean of record 1 is read.
        assertTrue(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean());
        store.closeRecordStore();

        toMainMenu();
        press(FIRE);
        assertSame(midlet.canvas, shown());
        assertTrue("a new menu starts the game at once", midlet.canvas.current instanceof StageScreen);
    }
}
