package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animated sprite that removes itself after its last frame.
 */
public final class SlideItem extends Actor implements Bullet {
    public SlideItem(String name, Image img) {
        super(name, img);
        this.active = false;
    }

    /**
     * The parameter is ignored; any event switches to the in-place animation.
     */
    public final void onEvent(int param) {
        this.setAnimation((byte)1);
    }

    public final void update() {
        if (this.active) {
            // animation 1 plays in place; any other animation also moves sideways
            if (this.getAnimation() == 1) {
                if (this.getFrame() == this.getFrameCount() - 1) {
                    this.setAwake(false);
                    this.setAnimation((byte)0);
                    return;
                }

                this.nextFrame();
            } else {
                if (this.facingRight) {
                    this.x += 2;
                } else {
                    this.x -= 2;
                }

                // While moving, the last frame is checked before advancing, so nextFrame still
                // runs once after deactivation. The animation stays as it was.
                if (this.getFrame() == this.getFrameCount() - 1) {
                    this.setAwake(false);
                }

                this.nextFrame();
            }
        }

    }

    public final boolean isActive() {
        return this.active;
    }
}
