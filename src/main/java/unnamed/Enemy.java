/*
 * Declares what an enemy offers: choosing and setting its state, its place in columns and rows,
 * health, damage, energy and bar values, hit boxes, its shot, its AI settings and drawing; Monster
 * implements it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Enemy {
    /**
     * Monster answers both pick methods with 0, 1, 2 or 31, weighted differently.
     */
    byte pickAttackState();

    byte pickIdleState();
    void setState(byte s);

    byte state();
    void setFlipped(boolean flipped);

    boolean canEvade();
    void setHp(int hp);

    int barWidth();
    boolean isFacingRight();

    int col();
    int row();

    void update();
    void setPosition(int x, int y);

    boolean isAwake();
    void setAwake(boolean awake);

    void setStats(int mode, int col, int row, int targetCol, int targetRow);
    void setDamage(int damage);

    int hp();
    int damage();

    /**
     * Box 0 (the body) and box 1 (the attack) of the shown frame, in screen pixels, before the
     * mirroring that transform() 2 asks for.
     */
    int boxX(int box);
    int boxY(int box);

    int boxW(int box);
    int boxH(int box);

    int energy();
    void draw(Graphics g);

    void moveCol(int columns);
    void moveRow(int halfRows);

    /**
     * In Monster this rolls a random chance only while attackChance is positive.
     */
    boolean canAttack();

    boolean isAlive();
    Bullet bullet();

    boolean hasBullet();
    void setKind(int kind);

    void setEnergy(int energy);
    void setWindup(int windup);

    int mode();
    int transform();

    int barFrame();
    void setRange(int range);

    void setRecover(int recover);
    int screenX();

    void takeDamage(int damage);
}
