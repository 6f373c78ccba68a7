package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

/**
 * Shown in place of the game canvas when the game was hidden before activation; any key takes the
 * player back to the canvas.
 */
public final class TitleScreen extends Canvas {
    private MainMidlet midlet;
    private Image background;

    public TitleScreen(MainMidlet midlet) {
        this.midlet = midlet;
        this.background = BaseScreen.loadImage("/menub.png");
        this.setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.drawImage(background, 0, 0, 0);
        g.setColor(0xffffff);
        // Anchor 17 is HCENTER|TOP, so the text is centred across the screen with its top 30
        // pixels above the bottom edge.
        g.drawString("按任意键继续", Screen.screenWidth >> 1, Screen.screenHeight - 30, 17);
    }

    protected final void keyPressed(int keyCode) {
        // The key code is ignored, so every key leaves this screen for the game canvas.
        midlet.display.setCurrent(midlet.canvas);
    }
}
