/*
 * MIDlet entry point: the constructor fetches this MIDlet's Display and builds a GameCanvas bound
 * to it, startApp shows that canvas, and quit signals destruction before running destroyApp,
 * printing any state-change exception.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class MainMidlet extends MIDlet{
	public static boolean started = false;
	public Display display = null;
	public GameCanvas canvas = null;

	public MainMidlet() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);

	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		display.setCurrent(canvas);
	}

	public final void quit() {
		notifyDestroyed();
		try {
			destroyApp(false);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
}
