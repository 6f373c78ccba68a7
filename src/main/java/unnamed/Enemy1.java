package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Monster kind 1: it fights as the kind 2 monster does, but its shot is drawn from shotImage1or4
 * (eh1or4.png).
 */
public class Enemy1 extends Monster {
    /**
     * The fourth argument gives this kind its shot image. Kind 2 is built without it.
     */
    public Enemy1(String assetName, Image image, StageScreen world) {
        super(assetName, image, world, world.shotImage1or4);
    }
}
