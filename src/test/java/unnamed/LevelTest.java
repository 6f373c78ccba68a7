/*
 * A level is driven through keys and through StageScreen's private fields, read with get and
 * getInt, and each asynchronous change is awaited by polling a Check. The class activates once,
 * then each test opens its own level and watches the stage's live monsters and props Vectors and
 * its viewOffset array. The states asserted here are 0 loading, 2 playing, 4 in-game menu, 5
 * paused, 9 level end, 11 cleared and 12 help.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** A level as the scripts run it: loading, waves, props, the next level and the cleared game. */
public class LevelTest {
    @BeforeClass
    public static void activated() throws Exception {
        activate();
    }

    /**
     * Reads the state again on each poll, so waitFor sees the stage move through its states.
     */
    static Check state(final StageScreen stage, final int state) {
        return new Check() {
            public boolean holds() throws Exception {
                return screenState(stage) == state;
            }
        };
    }

    /**
     * The Vector is the stage's own, so each poll sees monsters or props added or removed.
     */
    static Check size(final Vector list, final int size) {
        return new Check() {
            public boolean holds() {
                return list.size() == size;
            }
        };
    }

    /**
     * Each monster of the wave, once it fights (mode 0), takes a hit that leaves it no hp, as
     * StageScreen deals one.
     */
    static void beat(final Vector monsters) throws Exception {
        // Monsters not yet in mode 0 are skipped and retried on a later poll, and the wait ends
        // only once the stage has removed every monster from the Vector.
        assertTrue("the beaten wave leaves", waitFor(15, new Check() {
            public boolean holds() {
                for (int i = 0; i < monsters.size(); i++) {
                    Enemy monster = (Enemy) monsters.elementAt(i);
                    if (monster.mode() == 0 && monster.hp() > 0) {
                        // State 3 is set before the damage; RulesTest.hit treats state 3 as a
                        // landed hit.
                        monster.setState((byte) 3);
                        monster.takeDamage(monster.hp());
                    }
                }
                return monsters.isEmpty();
            }
        }));
    }

    /** Walks right until the camera reaches the column. */
    static void walkTo(final int[] view, final int column) throws Exception {
        // Each poll holds RIGHT 4 more times; view is the stage's own array, so view[0] follows
        // the camera.
        assertTrue(waitFor(10, new Check() {
            public boolean holds() throws Exception {
                hold(RIGHT, 4);
                return view[0] >= column;
            }
        }));
    }

    @Test
    public void wavesComeAsTheHeroWalksRightAndAFinishedLevelLoadsTheNext() throws Exception {
        toMainMenu();
        // The level is set before the menu entry is chosen, so the game opens level 0; DOWN then
        // FIRE picks entry 1.
        midlet.canvas.level = 0;
        press(DOWN);
        press(FIRE);
        final StageScreen stage = (StageScreen) midlet.canvas.current;
        assertEquals("loading", 0, screenState(stage));
        assertTrue("the loading animation plays", waitFor(2, new Check() {
            public boolean holds() throws Exception {
                Sprite loading = (Sprite) get(stage, "loadAnim");
                return loading != null && loading.getFrame() > 0;
            }
        }));
        // stateTimer is read as the bar's width; 4 frames later it must have grown.
        int bar = getInt(stage, "stateTimer");
        sleepFrames(4);
        assertTrue("the loading bar widens", getInt(stage, "stateTimer") > bar);
        assertTrue(waitFor(5, state(stage, 2)));
        assertNotNull(get(stage, "map"));

        Hero hero = stage.hero;
        int[] view = (int[]) get(stage, "viewOffset");
        Vector monsters = (Vector) get(stage, "monsters");
        Vector props = (Vector) get(stage, "props");
        // Two monsters appear before the hero moves.
        assertTrue("the first wave comes at once", waitFor(2, size(monsters, 2)));
        hold(RIGHT, 20);
        // After 20 steps right the camera is held at column 12 while the wave lives.
        assertEquals("the camera waits for the wave", 12, view[0]);
        beat(monsters);
        assertTrue("a prop is laid", waitFor(2, size(props, 1)));
        Prop prop = (Prop) props.elementAt(0);
        // the hero walks onto it, the camera with him
        view[0] = prop.tileX;
        hero.setCol(prop.tileX);
        hero.setRow(prop.tileY);
        assertTrue("the hero picks it up", waitFor(2, size(props, 0)));
        assertFalse(prop.visible);
        // Picking up the prop moves the hero to tileX plus pushX, for example tileX 20 and pushX 2
        // gives column 22.
        assertEquals("and it pushes him", prop.tileX + prop.pushX, hero.col());

        walkTo(view, 26);
        // Only the wave counts here; the camera passing column 26 brings two new monsters.
        assertTrue("the second wave comes at column 26", waitFor(2, size(monsters, 2)));
        beat(monsters);
        walkTo(view, 30);
        // The camera reaching column 30 ends the level in state 9, then state 2 returns with level
        // 1, whose first monster is a Brawler.
        assertTrue("the level ends", waitFor(5, state(stage, 9)));
        assertTrue(waitFor(10, state(stage, 2)));
        assertEquals(1, midlet.canvas.level);
        assertTrue("the next level's wave", waitFor(2, size(monsters, 2)));
        assertTrue(monsters.elementAt(0) instanceof Brawler);
    }

    @Test
    public void theLastLevelShowsTheClearedBannerAndAKeyGoesBackToTheMainMenu() throws Exception {
        // On level 12, column 30 leads to state 11 instead of 9.
        StageScreen stage = playLevel(12);
        walkTo((int[]) get(stage, "viewOffset"), 30);
        assertTrue(waitFor(2, state(stage, 11)));
        press('g');
        assertTrue(midlet.canvas.current instanceof MenuScreen);
        press(FIRE);
        playable();
    }

    @Test
    public void theInGameMenuShowsItsEntryOpensTheHelpAndPauseHoldsTheLevel() throws Exception {
        final StageScreen stage = playLevel(0);
        // The Sprite is fetched before the menu opens; the later asserts show that the stage keeps
        // using the same object.
        Sprite menu = (Sprite) get(stage, "menuAnim");
        press(LEFT_SOFT);
        assertEquals(4, screenState(stage));
        assertTrue(waitFor(1, new Check() {
            public boolean holds() throws Exception {
                return ((Sprite) get(stage, "menuAnim")).visible;
            }
        }));
        // Entry 0 plays animation 0; after DOWN the choice changes at once but the animation only
        // after two frames.
        assertEquals(0, menu.getAnimation());
        press(DOWN);
        assertEquals(1, getInt(stage, "menuChoice"));
        sleepFrames(2);
        assertEquals("the entry's animation", 1, menu.getAnimation());
        press(FIRE);
        // Entry 1 opens help state 12, which uses the canvas's scrollY at 20 per DOWN, as the main
        // menu's help does.
        assertEquals("help", 12, screenState(stage));
        press(DOWN);
        assertEquals(20, midlet.canvas.scrollY);
        press(RIGHT_SOFT);
        assertEquals(4, screenState(stage));
        assertEquals(0, midlet.canvas.scrollY);
        press(DOWN);
        press(DOWN);
        // The choice wraps from the last entry back to 0, and FIRE on entry 0 resumes play in
        // state 2.
        assertEquals("the entries wrap", 0, getInt(stage, "menuChoice"));
        press(FIRE);
        assertEquals(2, screenState(stage));

        // RIGHT_SOFT toggles between play (2) and pause (5).
        press(RIGHT_SOFT);
        assertEquals("paused", 5, screenState(stage));
        Vector monsters = (Vector) get(stage, "monsters");
        Actor monster = (Actor) monsters.elementAt(0);
        // The monster's column and frame are compared after 10 frames to show that the pause stops
        // both movement and animation.
        int col = monster.col(), frame = monster.getFrame();
        sleepFrames(10);
        assertEquals(col, monster.col());
        assertEquals(frame, monster.getFrame());
        press(RIGHT_SOFT);
        assertEquals(2, screenState(stage));
    }
}
