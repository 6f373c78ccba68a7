package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animated sprite that removes itself after its last frame.
 */
public final class SlideItem extends Slider implements Bullet {
    public SlideItem(String name, Image img) {
        super(name, img);
        this.active = false;
    }

    /**
     * The parameter is ignored; any event switches to the in-place animation.
     */
    public final void onEvent(int param) {
        this.setMode((byte)1);
    }

    public final void update() {
        if (this.active) {
            // mode 1 plays the animation in place; any other mode also moves sideways
            if (this.getMode() == 1) {
                if (this.getFrame() == this.getFrameCount() - 1) {
                    this.setActive(false);
                    this.setMode((byte)0);
                    return;
                }

                this.nextFrame();
            } else {
                if (this.facingRight) {
                    this.x += 2;
                } else {
                    this.x -= 2;
                }

                // In moving mode the last frame is checked before advancing, so nextFrame still
                // runs once after deactivation. Mode stays as it was.
                if (this.getFrame() == this.getFrameCount() - 1) {
                    this.setActive(false);
                }

                this.nextFrame();
            }
        }

    }

    public final boolean isActive() {
        return this.active;
    }
}
