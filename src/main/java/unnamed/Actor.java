package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite that stands on the map: the hero, a monster or a monster's shot. x is its tile column
 * and y its half row; StageScreen turns them into a screen position. What every monster kind
 * shares is kept here; each kind adds its own states, moves and odds.
 */
public class Actor extends Sprite {
    /**
     * Tile column of the actor. Monsters get it from the script, and move one column at a time.
     */
    int x;
    /**
     * Half row. The collision layer uses whole rows, so the wall checks shift it right by one.
     */
    int y;
    /** The cell that the walking modes, 1 and 3, head for. */
    int targetX;
    int targetY;
    /**
     * Current state code. buildDrawQueue switches on it for mode 0 monsters.
     */
    byte state;
    /**
     * Script mode. buildDrawQueue runs the state handling only in mode 0, and holds modes 6 and 7
     * back until they are released.
     */
    int mode;
    int health;
    /** The hit points the actor was given, which its health bar is drawn against. */
    private int maxHealth;
    /** Set when the death animation has ended; StageScreen then removes the monster. */
    boolean finished;
    /** Art faces left; a right-facing actor is drawn mirrored. */
    boolean facingRight;
    /** A shot is active from its launch to the end of its burst; StageScreen calls it awake. */
    boolean active;
    int direction;
    /** Ticks a monster hit into state 21 holds before it recovers. */
    int holdTimer;
    int holdDuration;
    int readiness;
    /** Attack odds: whether it attacks at all, or attackChance in chanceRange. */
    int attackChance;
    int chanceRange;
    /** Hit points a hit of this actor takes away. */
    int damage;
    /** Head icon on the health bar: the kind the script spawned. */
    private int kindIndex;
    /** A monster's shot, or null for kinds that do not shoot. */
    SlideItem sprite;

    public Actor(String file, Image image) {
        super(file, image);
    }

    public final int col() {
        return x;
    }

    public final int row() {
        return y;
    }

    public final void setCol(int col) {
        x = col;
    }

    public final void setRow(int row) {
        y = row;
    }

    public final void moveCol(int columns) {
        x += columns;
    }

    public final void moveRow(int halfRows) {
        y += halfRows;
    }

    public final void moveTo(int col, int row) {
        x = col;
        y = row;
    }

    public final int mode() {
        return mode;
    }

    public final byte state() {
        return state;
    }

    /** The script's mode, start cell and target cell. */
    public final void setStats(int mode, int col, int row, int targetCol, int targetRow) {
        this.mode = mode;
        x = col;
        y = row;
        targetX = targetCol;
        targetY = targetRow;
    }

    /**
     * Sets the bar's full width too, so a second call, as Continue makes for the hero, refills the
     * bar.
     */
    public final void setHp(int hp) {
        health = hp;
        maxHealth = hp;
    }

    public final int hp() {
        return health;
    }

    /**
     * The starting hit points, used as the frame width in pixels of the enemy bar.
     */
    public final int barWidth() {
        return maxHealth;
    }

    /** Takes a hit of the given damage. */
    public final void takeDamage(int damage) {
        // Health may go below zero. State 30 treats hp 0 or below as dead.
        health -= damage;
    }

    public final int damage() {
        return damage;
    }

    public final void setKind(int kind) {
        kindIndex = kind;
    }

    public final int barFrame() {
        return kindIndex;
    }

    public final void setRange(int range) {
        chanceRange = range;
    }

    /** The script hands the range value here too; it sets how hard the monster hits. */
    public final void setDamage(int damage) {
        this.damage = damage;
    }

    public final void setWindup(int windup) {
        attackChance = windup;
    }

    public final void setRecover(int recover) {
        // Both are set, so the first hold lasts the full recover time.
        holdDuration = recover;
        holdTimer = recover;
    }

    /**
     * Stays true while the death animation plays, so a dying monster is still updated and drawn.
     */
    public final boolean isAlive() {
        return !finished;
    }

    public final boolean isAwake() {
        return active;
    }

    public final void setAwake(boolean awake) {
        active = awake;
    }

    /** A right-facing actor is knocked back to the left. */
    public final boolean isFacingRight() {
        return facingRight;
    }

    public final void setFlipped(boolean flipped) {
        facingRight = flipped;
    }

    /** Whether a hit may be answered with an evasion (state 34) instead. */
    public boolean canEvade() {
        return false;
    }

    /**
     * False for kinds without a shot, and false while the shot is not awake.
     */
    public final boolean hasBullet() {
        return sprite != null && sprite.isAwake();
    }

    public final Bullet bullet() {
        return sprite;
    }

    /**
     * Returns 2, the mirror transform, when the actor faces right, because the art faces left.
     */
    public int transform() {
        return facingRight ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }
}
