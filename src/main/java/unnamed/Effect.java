package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hit mark (pk.png) drawn over a monster. StageScreen attaches it on every frame that the
 * monster is being hit, and it stays a few frames after the last one.
 */
public final class Effect {
    private Image image;
    private Enemy actor;
    private int frames;

    public Effect(Image image) {
        this.image = image;
    }

    public final void attach(Enemy actor) {
        this.actor = actor;
        // The mark is drawn on each of the next three paints after the latest attach.
        frames = 3;
    }

    public final void draw(Graphics g) {
        if (frames > 0) {
            frames--;
            // Centred on the monster's anchor, with its top on the body box.
            g.drawImage(image, actor.screenX(), actor.boxY(0), Graphics.HCENTER | Graphics.TOP);
        }
    }
}
