package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Behaviour contract used by the game screen to drive actors. The state values passed to setState
 * follow the codes handled by the implementing class.
 */
public interface Actor2 {
    byte pickAttackState();

    byte pickIdleState();
    void setState(byte s);

    byte currentState();
    void setVisible(boolean v);

    boolean isDead();
    void setHealth(int h);

    int getMaxHealth();
    boolean isFlipped();

    int getX();
    int getY();

    void update();
    void setPosition(int x, int y);

    boolean isMoving();
    void setLocked(boolean l);

    void setHitBox(int x, int y, int width, int height, int frame);
    void setSpeed(int speed);

    int getHealth();
    int getDamage();

    /**
     * Implementations may return a value from selectFrame and getColumn, and callers are free to
     * ignore it.
     */
    int selectFrame(int frame);
    int getTile(int column);

    int getRange(int hitbox);
    int getColumn(int candidateX);

    int getLevel();
    void draw(Graphics g);

    void setX(int x);
    void setY(int y);

    boolean canAttack();

    boolean isAlive();
    Bullet createBullet();

    boolean isReady();
    void setDirection(int dir);

    void setMode(int mode);
    void setTimer(int timer);

    int getTimer();
    int getCount();

    int getIndex();
    void setIndex(int index);

    void setTarget(int targetX);
    int getTargetX();

    void setDelay(int delay);
    int getDelay();
}
