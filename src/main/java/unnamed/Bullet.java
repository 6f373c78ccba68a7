package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster's shot, as StageScreen flies it: placed on screen from its cell, tested against the
 * hero's box 0, told of a hit, then updated and drawn.
 */
public interface Bullet {
    int col();
    int row();

    void setPosition(int x, int y);
    int screenX();

    int transform();
    int energy();

    int boxX(int box);
    int boxY(int box);

    int boxW(int box);
    int boxH(int box);

    /**
     * StageScreen passes 1 when the shot hits the hero, just before the hero takes damage.
     */
    void onEvent(int param);
    void update();

    void updateSprite();
    void draw(Graphics g);
}
