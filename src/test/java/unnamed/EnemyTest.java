/*
 * Fights each monster kind on a level whose script spawns it, through one shared routine. It waits
 * for the first wave, checks the monster's class and that it moves, and lets a shooting kind's
 * shot burst on the hero. The monster must then hurt him, and he attacks until it is removed; the
 * hit mark and health bar it left are checked last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each monster kind on a level whose script spawns it: it moves, attacks and hurts the hero, shows
 * its health bar under his hits and dies; the shooting kinds' shots fly and hit.
 */
public class EnemyTest {
    /**
     * Activation runs once for the class; each test then reaches its level from whatever stage the
     * last one left, through playLevel.
     */
    @BeforeClass
    public static void activated() throws Exception {
        activate();
    }

    private void fights(int level, int kind, Class type, boolean shoots) throws Exception {
        final StageScreen stage = playLevel(level);
        final Hero hero = stage.hero;
        final Vector monsters = (Vector) get(stage, "monsters");
        assertTrue("the script's first wave comes", waitFor(2, new Check() {
            public boolean holds() {
                return monsters.size() == 2;
            }
        }));
        // Element 0 starts in mode 1 and must reach its target cell and drop to mode 0 within five
        // seconds.
        final Actor walker = (Actor) monsters.elementAt(0);
        assertEquals(1, walker.mode());
        assertTrue("the second, in mode 1, walks to its target and then fights", waitFor(5, new Check() {
            public boolean holds() {
                return walker.mode() == 0 && walker.col() == walker.targetX && walker.row() == walker.targetY;
            }
        }));
        final Actor monster = (Actor) monsters.elementAt(1);
        // The class must match exactly, because Enemy1 and Enemy4 extend Monster and would
        // otherwise pass for kind 2.
        assertEquals(type, monster.getClass());
        final int col = monster.col(), row = monster.row();
        final int state = monster.state;
        assertTrue("it moves", waitFor(10, new Check() {
            public boolean holds() {
                return monster.col() != col || monster.row() != row || monster.state != state;
            }
        }));
        if (shoots) {
            final SlideItem shot = monster.sprite;
            assertTrue("a shot flies", waitFor(30, new Check() {
                public boolean holds() {
                    return monster.hasBullet();
                }
            }));
            // it flies two columns a frame
            assertTrue("from the monster's cell", Math.abs(shot.col() - monster.col()) <= 6);
            assertEquals("its way", monster.facingRight, shot.facingRight);
            assertEquals(monster.row(), shot.row());
            hero.setState((byte) 0);
            // The hero is set idle, which gives him energy 2 so the shot can hurt him, and put
            // four columns ahead of it on its row: a shot at column 30 flying right puts him at
            // 34.
            hero.setCol(shot.col() + (shot.facingRight ? 4 : -4));
            hero.setRow(shot.row());
            assertTrue("it bursts on the hero and hurts him", waitFor(2, new Check() {
                public boolean holds() {
                    return shot.getAnimation() == 1 && hero.hp() < 100;
                }
            }));
            hero.setHp(100);
        }
        assertTrue("it hurts the hero", waitFor(40, new Check() {
            public boolean holds() {
                // He is moved two columns in front of the monster only while idle, so a hit he is
                // taking plays out first.
                if (hero.action == 0) {
                    hero.setCol(monster.col() + (monster.facingRight ? 2 : -2));
                    hero.setRow(monster.row());
                }
                return hero.hp() < 100;
            }
        }));
        assertTrue("it dies to the hero's attacks", waitFor(40, new Check() {
            public boolean holds() throws Exception {
                if (hero.action == 0) {
                    // Each time he is idle again he is healed, set two columns left of the monster
                    // facing right, and attacks, until the monster's death ends and it leaves the
                    // vector.
                    hero.setHp(100);
                    hero.setCol(monster.col() - 2);
                    hero.setRow(monster.row());
                    hero.facingLeft = false;
                    press(FIRE);
                }
                return !monsters.contains(monster);
            }
        }));
        Vector effects = (Vector) get(stage, "effects");
        boolean marked = false;
        for (int i = 0; i < effects.size(); i++) {
            marked |= get(effects.elementAt(i), "actor") == monster;
        }
        assertTrue("its hit mark", marked);
        // The stage's bar is expected to show this kind as its head icon, at width 60.
        assertEquals("its head icon", kind, getInt(stage, "barFrame"));
        assertEquals(60, getInt(stage, "barWidth"));
    }

    @Test
    public void kind0() throws Exception {
        fights(0, 0, Skirmisher.class, false);
    }

    @Test
    public void kind1() throws Exception {
        fights(4, 1, Enemy1.class, true);
    }

    @Test
    public void kind2() throws Exception {
        fights(3, 2, Monster.class, true);
    }

    @Test
    public void kind3() throws Exception {
        fights(5, 3, Enemy3.class, false);
    }

    @Test
    public void kind4() throws Exception {
        fights(8, 4, Enemy4.class, true);
    }

    @Test
    public void kind6() throws Exception {
        fights(1, 6, Brawler.class, false);
    }
}
