package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Monster kind 3: it fights as the kind 6 brawler does, with its own animations.
 */
public final class Enemy3 extends Brawler {
    /**
     * All fighting comes from Brawler. Only the animation file and the image differ.
     */
    public Enemy3(String resourceId, Image image, StageScreen arena) {
        super(resourceId, image, arena);
    }
}
