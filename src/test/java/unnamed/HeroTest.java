/*
 * Drives the hero with the keys on stages reached through the main menu's Continue: walking
 * against walls as the camera follows, the combo chains and their idle ends, a hard hit's
 * knock-back, and defeats that lead to the lost screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's moves, attacks, combos and defeat, played with the keys. */
public class HeroTest {
    @BeforeClass
    public static void activated() throws Exception {
        activate();
    }

    /**
     * Builds a check that waitFor polls until the hero plays the given action.
     */
    static Check action(final Hero hero, final int action) {
        return new Check() {
            public boolean holds() {
                return hero.action == action;
            }
        };
    }

    @Test
    public void walksTurnsAndStopsAtTheWallsWhileTheCameraFollows() throws Exception {
        StageScreen stage = playLevel(12);
        Hero hero = stage.hero;
        int[] view = (int[]) get(stage, "viewOffset");
        assertEquals(8, hero.col());
        assertEquals(20, hero.row());
        hold(RIGHT, 12);
        assertTrue("the camera scrolls once the hero reaches its column", view[0] > 12);
        // Once the camera scrolls, its column in viewOffset and the hero's stay equal.
        assertEquals(view[0], hero.col());
        int col = hero.col();
        press(LEFT);
        assertTrue(hero.facingLeft);
        hold(LEFT, 4);
        assertTrue(hero.col() < col);
        hold(UP, 20);
        assertEquals("the wall above row 8 stops him", 17, hero.row());
        hold(DOWN, 40);
        assertEquals("the floor ends at row 18", 36, hero.row());
        assertTrue("the camera follows him down the tall map", view[1] > 28);
        assertTrue(waitFor(2, action(hero, 0)));
    }

    @Test
    public void combosRunOnlyThroughTheirKeysAndEndInIdle() throws Exception {
        StageScreen stage = playLevel(12);
        Hero hero = stage.hero;
        press(FIRE);
        assertEquals(2, hero.action);
        // Keypad 3 does nothing after the first hit; three FIREs run 2, 7, 8 and a fourth ends the
        // chain in 18.
        press('y');
        assertEquals("3 is not a second hit", 2, hero.action);
        press(FIRE);
        assertEquals(7, hero.action);
        press(FIRE);
        assertEquals(8, hero.action);
        press(FIRE);
        assertEquals(18, hero.action);
        // A move at its last frame returns to idle while hp is left, within two seconds.
        assertTrue(waitFor(2, action(hero, 0)));

        press(FIRE);
        press(FIRE);
        press(FIRE);
        // After three hits, keypad 1 branches to 9, then FIRE gives 10 and keypad 3 gives 11.
        press('r');
        assertEquals(9, hero.action);
        press(FIRE);
        assertEquals(10, hero.action);
        press('y');
        assertEquals(11, hero.action);
        assertTrue(waitFor(2, action(hero, 0)));

        press(FIRE);
        press(FIRE);
        press(FIRE);
        // Keypad 3 after three hits gives 19, and keypad 1 from idle gives 20.
        press('y');
        assertEquals(19, hero.action);
        assertTrue(waitFor(2, action(hero, 0)));
        press('r');
        assertEquals(20, hero.action);
        assertTrue(waitFor(2, action(hero, 0)));
    }

    @Test
    public void aHardHitKnocksHimBackAwayFromWhereHeFaces() throws Exception {
        StageScreen stage = playLevel(12);
        Hero hero = stage.hero;
        hold(RIGHT, 8);
        int col = hero.col();
        // a charging monster's hit, as StageScreen deals it
        hero.setState((byte) 13);
        hero.takeDamage(10);
        // Action 13 takes his energy away until he is idle again, when it is 2.
        assertEquals(0, hero.energy());
        assertTrue(waitFor(2, action(hero, 14)));
        assertTrue(waitFor(2, action(hero, 0)));
        // He walked right, so the knock-back leaves him at a smaller column.
        assertTrue(hero.col() < col);
        assertEquals(90, hero.hp());
        assertEquals("his energy is back", 2, hero.energy());
    }

    @Test
    public void defeatShowsTheLostScreenWhoseContinueRestartsTheLevel() throws Exception {
        final StageScreen stage = playLevel(2);
        Hero hero = stage.hero;
        hold(RIGHT, 4);
        // a monster's hit, as StageScreen deals it, takes the last hp
        hero.setState((byte) 3);
        hero.takeDamage(100);
        assertFalse(hero.energy() > 0);
        // With hp gone, the hit ends in defeat, action 4, and the stage turns to state 6.
        assertTrue(waitFor(3, action(hero, 4)));
        assertTrue(waitFor(3, new Check() {
            public boolean holds() throws Exception {
                return screenState(stage) == 6;
            }
        }));
        press(FIRE);
        // Continue restarts the same stage object: full hp, column 8, level still 2.
        assertTrue(playable() == stage);
        assertEquals(100, hero.hp());
        assertEquals(8, hero.col());
        assertEquals(2, midlet.canvas.level);

        hero.setState((byte) 3);
        hero.takeDamage(100);
        assertTrue(waitFor(5, new Check() {
            public boolean holds() throws Exception {
                return screenState(stage) == 6;
            }
        }));
        // The right soft key on the lost screen returns to the main menu, whose Start plays again.
        press(RIGHT_SOFT);
        assertTrue(midlet.canvas.current instanceof MenuScreen);
        press(FIRE);
        playable();
    }
}
