package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The player. action is the move being played, shown by the animation of the same number: 0 idle,
 * 1 walk, 2, 7, 8, 9, 10, 11, 18, 19 and 20 attacks and combo hits, 3 hit, 13 hit hard and then
 * 14 knocked back, 4 defeated. StageScreen starts the moves from the keys; each plays out and
 * returns to idle, or to defeat once hp is gone.
 */
public final class Hero extends Actor {
    public byte action;
    /** Art faces right; a left-facing hero is drawn mirrored. */
    public boolean facingLeft;
    private StageScreen world;
    /** Ticks in which the hero stays locked in a hit or a defeat and StageScreen ignores keys. */
    private int lockTimer;

    public Hero(String file, Image image, StageScreen world) {
        super(file, image);
        this.world = world;
        // Base damage of a hero hit. tryStrike scales it for combo moves, so action 11 deals 80.
        damage = 20;
        setHp(100);
        setState((byte) 0);
    }

    /**
     * Starts a move. While hit, knocked back or defeated the hero has no energy, so no other hit
     * lands on him and he strikes nothing until the move is over.
     */
    public final void setState(byte action) {
        this.action = action;
        setAnimation(action);
        energy = action == 3 || action == 13 || action == 14 || action == 4 ? 0 : 2;
        // Action 14 is left unlocked, because update() only pushes the hero back while lockTimer
        // is 0.
        setLocked(action == 3 || action == 13 || action == 4);
    }

    public final void update() {
        if (lockTimer > 0) {
            lockTimer--;
        }
        // Idle and walk loop for ever. Every other move ends on its last frame.
        if (getFrame() < getFrameCount() - 1 || action == 0 || action == 1) {
            nextFrame();
        } else if (action == 13) {
            setState(health > 0 ? (byte) 14 : (byte) 4);
        } else if (action != 4) {
            setState(health > 0 ? (byte) 0 : (byte) 4);
        }
        updateSprite();
    }

    /** The defeat has played to its last frame. */
    public final boolean isFinished() {
        return action == 4 && getFrame() == getFrameCount() - 1;
    }

    /** The hits on every monster (actions 25 to 27) land on the move's last frame, once. */
    public final boolean canAttack() {
        return getFrame() == getFrameCount() - 1;
    }

    public final int lockTimer() {
        return lockTimer;
    }

    /** Locks the hero for the length of the current move, or frees him at once. */
    public final void setLocked(boolean locked) {
        // Called from setState after setAnimation, so the count is the new move's frame count.
        lockTimer = locked ? getFrameCount() : 0;
    }

    /** A picked-up prop pushes the hero this many columns, the camera following as he walks. */
    public final void pushX(int columns) {
        // Each step goes through scroll(), so walls and the scroll lock can cut the push short.
        // The sign sets the direction.
        for (int i = 0; i < Math.abs(columns); i++) {
            world.scroll(columns);
        }
    }

    /** A picked-up prop pushes the hero this many half rows, within the walls. */
    public final void pushY(int halfRows) {
        for (int i = 0; i < Math.abs(halfRows); i++) {
            world.moveVertically(halfRows);
        }
    }

    public final int transform() {
        return facingLeft ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }
}
