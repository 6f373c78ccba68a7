package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The help that the canvas shows once the game was hidden (GameCanvas.hideNotify). It scrolls as
 * the menu's help panel does, and the right soft key gives the canvas back to the screen that
 * hideNotify kept in previous.
 */
public final class HelpScreen extends BaseScreen implements GameScreen {
    private GameCanvas game;
    private GameScreen previous;

    public HelpScreen(GameCanvas game) {
        this.game = game;
        // Taken now, so the right soft key returns to the screen that was showing when help
        // opened.
        this.previous = game.previous;
    }

    public final void keyPressed(int keyCode) {
        switch (keyCodeToMask(keyCode)) {
            case 1:
            case 4:
                // Up or left scrolls back 20 px, and down or right scrolls on, within 0 to 140.
                if (game.scrollY > 0) {
                    game.scrollY -= 20;
                }
                return;
            case 2:
            case 8:
                if (game.scrollY < 140) {
                    game.scrollY += 20;
                }
                return;
            case 0x1000:
                // Reset, so the next help opens at the top.
                game.scrollY = 0;
                game.current = previous;
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        game.drawHelp(g);
        g.setColor(0xffffff);
        // Label for the right soft key, in the bottom right corner.
        g.drawString("返回", 280, 210, 0);
    }
}
