package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game: the canvas updates it every frame and sends it paint and key events,
 * until onStop.
 */
public interface GameScreen {
	
	void update();
	void paint( Graphics g );
	void keyPressed( int keyCode );
	void keyReleased( int keyCode );
	void onStop();
}
