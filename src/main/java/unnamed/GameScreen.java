package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game: the canvas sends it paint and key events between onStart and onStop.
 */
public interface GameScreen {
	
	void onStart();
	void paint( Graphics g );
	void keyPressed( int keyCode );
	void keyReleased( int keyCode );
	void onStop();
}
