package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A pick-up that a script lays on the map at column tileX and half row tileY. When the hero
 * touches it, it disappears and pushes him pushX columns and pushY half rows.
 */
public final class Prop extends Sprite {
    int tileX;
    int tileY;
    int pushX;
    int pushY;

    /**
     * pushX and pushY come from the second and third arguments of script opcode -13.
     */
    public Prop(String file, Image image, int pushX, int pushY) {
        super(file, image);
        this.pushX = pushX;
        this.pushY = pushY;
    }
}
