package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Monster kind 4: it shoots with shotImage1or4 as kind 1 does, with its own animations.
 */
public final class Enemy4 extends Enemy1 {
    /**
     * The shot image comes through Enemy1. Only the animation file and the image differ.
     */
    public Enemy4(String assetName, Image image, StageScreen world) {
        super(assetName, image, world);
    }
}
