/*
 * Gives screens empty GameScreen methods to override, plus static helpers for loading images,
 * turning key codes into bit masks and building sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen implements GameScreen {
    /**
     * Starts at 0; no method here reads or changes it.
     */
    protected int state = 0;

    /**
     * On an IOException the stack trace is printed and null is returned, so callers must check for
     * null.
     */
    public static Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Each listed key code maps to a different single bit, so results can be OR-ed into one mask
     * of held keys. Paired codes share a bit: -5 and 103 both give 0x40000. Any code not listed
     * gives 0.
     */
    public static int keyCodeToMask(int keyCode) {
        switch (keyCode) {
        case -1:
        case 116: {
            return 1;
        }
        case -7: {
            return 0x1000;
        }
        case -6: {
            return 0x0800;
        }
        case -5:
        case 103: {
            return 0x40000;
        }
        case -4:
        case 104: {
            return 8;
        }
        case -3:
        case 102: {
            return 4;
        }
        case -2:
        case 98: {
            return 2;
        }
        case 106: {
            return 0x400;
        }
        case 117: {
            return 0x200;
        }
        case 121: {
            return 0x40;
        }
        case 110: {
            return 0x100;
        }
        case 109: {
            return 0x10;
        }
        case 114: {
            return 0x20;
        }
        case 118: {
            return 0x80;
        }
        default: {
            return 0;
        }
        }
    }

    public static Sprite createSprite(String fileName, Image source, boolean visible) {
        Sprite sprite = new Sprite(fileName, source);
        // visible is set after the constructor runs, replacing whatever value the constructor
        // left.
        sprite.visible = visible;
        return sprite;
    }

    public void update() {
    }

    /**
     * @see GameScreen#onStop()
     */
    public void onStop() {
    }

    /**
     * @see GameScreen#keyPressed(int)
     */
    public void keyPressed(int keyCode) {
    }

    /**
     * @see GameScreen#keyReleased(int)
     */
    public void keyReleased(int keyCode) {
    }

    /**
     * @see GameScreen#paint(Graphics)
     */
    public void paint(Graphics g) {
    }
}
