package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated picture cut from one image. Its animation file holds the frames, each as a region
 * of the image (x, y, width, height), the offset of that region from the sprite's position, and
 * two collision boxes as offsets and sizes (box 0 the body, box 1 the attack); then the
 * animations, each a count and that many frame numbers, shown one per tick.
 */
public class Sprite {
    /**
     * draw does not read it. Callers check it, as buildDrawQueue does for props and paint for the
     * menu.
     */
    boolean visible = true;
    /** 0 takes no part in hits; StageScreen asks for 1 or 2 before a hit counts. */
    int energy = 1;
    private Image image;
    private int[][] frames;
    private int[][] animations;
    private int animation;
    private int frame;
    /** Ticks since the animation was set. */
    private int frameTick;
    /** The frame that draw and the boxes use, refreshed by updateSprite. */
    private int[] shown;
    private int screenX;
    private int screenY;

    public Sprite(String file, Image image) {
        this.image = image;
        int[] data = StageScreen.readScript(file);
        int pos = 0;
        // Each frame row holds 14 ints: the image region at 0 to 3, the draw offset at 4 and 5,
        // box 0 at 6 to 9 and box 1 at 10 to 13.
        frames = new int[data[pos++]][14];
        for (int i = 0; i < frames.length; i++) {
            for (int j = 0; j < 14; j++) {
                frames[i][j] = data[pos++];
            }
        }
        // Animation entries are indices into frames, so one frame can appear in several
        // animations.
        animations = new int[data[pos++]][];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new int[data[pos++]];
            for (int j = 0; j < animations[i].length; j++) {
                animations[i][j] = data[pos++];
            }
        }
        // Shows frame 0 of animation 0 at once, so the boxes and draw work before the first
        // update.
        updateSprite();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Places the sprite's anchor on the screen. */
    public final void setPosition(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public final int screenX() {
        return screenX;
    }

    /** The transform the sprite is drawn with: 0 as cut, 2 mirrored around screenX. */
    public int transform() {
        return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    /** Starts an animation from its first frame, even when it is the one already playing. */
    public final void setAnimation(byte animation) {
        // shown is not refreshed here. The boxes keep the old frame until updateSprite or draw
        // runs.
        this.animation = animation;
        frame = 0;
        frameTick = 0;
    }

    public final int getAnimation() {
        return animation;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return animations[animation].length;
    }

    /** Moves to the next frame, from the last back to the first. */
    public final void nextFrame() {
        // frameTick is not wrapped, so it counts every step since setAnimation.
        frame = (frame + 1) % animations[animation].length;
        frameTick++;
    }

    public final int getFrameTick() {
        return frameTick;
    }

    /** Shows the frame that the animation has reached. */
    public final void updateSprite() {
        shown = frames[animations[animation][frame]];
    }

    public void draw(Graphics g) {
        updateSprite();
        // Mirrored, the region is flipped around screenX. Example: offset 4 and width 20 at
        // screenX 100 draw from x 76 mirrored, or from x 104 as cut.
        int x = transform() == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR ? screenX - shown[4] - shown[2] : screenX + shown[4];
        g.drawRegion(image, shown[0], shown[1], shown[2], shown[3], transform(), x, screenY + shown[5], Graphics.TOP | Graphics.LEFT);
    }

    public final int boxX(int box) {
        // Box offsets come from the unmirrored frame. For transform 2, callers flip them around
        // screenX.
        return screenX + shown[6 + box * 4];
    }

    public final int boxY(int box) {
        return screenY + shown[7 + box * 4];
    }

    public final int boxW(int box) {
        return shown[8 + box * 4];
    }

    public final int boxH(int box) {
        return shown[9 + box * 4];
    }

    public final int energy() {
        return energy;
    }

    public final void setEnergy(int energy) {
        this.energy = energy;
    }
}
