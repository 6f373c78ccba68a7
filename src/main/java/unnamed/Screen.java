/*
 * Holds the small plain system font and its line height for text, and the screen size GameCanvas
 * uses to set its clip.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

// game resolution 320x240
public final class Screen {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();

    public static int screenWidth = 320;
    public static int screenHeight = 240;

    static {
        font.charWidth('好');
        new Random();
    }
}
