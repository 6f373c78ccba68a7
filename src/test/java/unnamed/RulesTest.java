/*
 * The rules the game depends on are checked directly, outside normal play. Each level script is
 * parsed with StageScreen.readScript and each drawn image is loaded. A TileMap's layout is
 * inspected, the stage's monster bound checks are probed at fixed positions, and the damage of the
 * hero's moves is measured. Each test sets up its own start, activation or level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.Test;

/** The rules that the jobs rest on: the level files, the monsters' bounds and the hits. */
public class RulesTest {
    /** The monster kind whose images each level loads; level 12 loads none. */
    static final int[] KIND = { 0, 6, 0, 2, 1, 3, 2, 1, 4, 3, 3, 4, -1 };

    @Test
    public void everyLevelScriptEndsItsLevelAndSpawnsOnlyTheKindItsLevelLoads() throws Exception {
        for (int level = 0; level <= 12; level++) {
            // Level 0 reads /script.txt, and any other level N reads /scriptN.txt, for example
            // /script5.txt.
            int[] script = StageScreen.readScript(level == 0 ? "/script.txt" : "/script" + level + ".txt");
            // Level 12 starts with -13, so at i = 0 the loop also takes that value as a -13 entry
            // and skips its five values.
            assertEquals("the title is dropped", level == 12 ? -13 : -4, script[0]);
            assertEquals(level == 12 ? -20 : -16, script[script.length - 1]);
            for (int i = 0; i < script.length; i++) {
                if (script[i] == -3) {
                    // A -3 entry's first value is the kind it spawns, which must match KIND; level
                    // 12's -1 means that any -3 there must carry -1.
                    assertEquals("level " + level, KIND[level], script[i + 1]);
                    // With the loop's own increment this skips 12 values, the -3 and the 11 after
                    // it; a -13 entry likewise spans the -13 and 5 more.
                    i += 11;
                } else if (script[i] == -13) {
                    i += 5;
                }
            }
        }
    }

    @Test
    public void everyImageTheGameDrawsIsThere() throws Exception {
        start();
        String[] names = { "menub", "menu", "imagel1", "imagel2", "imager1", "imager2", "imagelr1", "imagelr2",
                "imagelr3", "imageFace", "pk", "manme", "image_head_enemy", "prop", "imageLost", "imageContinu",
                "imageBack", "imageMenuStart", "imageLoad", "e0", "e1", "e2", "e3", "e4", "e6", "eh2", "eh1or4",
                "map1", "map2", "map3", "map4" };
        for (int i = 0; i < names.length; i++) {
            // Each name becomes a path, for example "map1" becomes /map1.png, and loadImage must
            // return an image.
            assertTrue(names[i], BaseScreen.loadImage("/" + names[i] + ".png") != null);
        }
    }

    @Test
    public void mapsAreReadRowByRowIntoColumns() throws Exception {
        TileMap map = new TileMap("/map1");
        assertEquals(16, map.tileW);
        assertEquals(14, map.heightTiles);
        // The first index of a layer is the column (48) and the second is the row (14).
        assertEquals(48, map.layers[0].length);
        assertEquals(14, map.layers[0][0].length);
        // Layer 2 holds markers, such as 9 at column 8, row 10.
        assertEquals("the hero's start", 9, map.layers[2][8][10]);
        assertEquals("the block on the floor", 10, map.layers[2][20][9]);
        assertEquals(1, map.layers[0][20][9]);
        // -1 marks an empty cell.
        assertEquals(-1, map.layers[1][5][4]);
        assertEquals("an animated tile", 1001, map.layers[1][4][5]);
        // Animated tiles carry 1001 in the layer and also appear in animTiles.
        assertEquals(1001, map.animTiles[0][3]);
        assertEquals(20, new TileMap("/map13").heightTiles);
    }

    @Test
    public void monstersStayOnTheFloorAndOffTheMapEnds() throws Exception {
        StageScreen stage = activate();
        // one that the level does not move meanwhile
        Skirmisher monster = new Skirmisher("/e0.sprite", null, stage);
        Actor actor = monster;
        // Each moveTo probes one bound: column 3 blocks moving left, 46 blocks right, (19, 18)
        // meets the block, 16 blocks up and 24 blocks down.
        actor.moveTo(10, 20);
        assertTrue(stage.canMonsterLeft(monster));
        assertTrue(stage.canMonsterRight(monster));
        actor.moveTo(3, 20);
        assertFalse("three columns from the left end", stage.canMonsterLeft(monster));
        actor.moveTo(46, 20);
        assertFalse("two columns from the right end", stage.canMonsterRight(monster));
        actor.moveTo(19, 18);
        assertFalse("the block", stage.canMonsterRight(monster));
        actor.moveTo(10, 16);
        assertFalse("the wall above the floor", stage.canMonsterUp(monster));
        assertTrue(stage.canMonsterDown(monster));
        actor.moveTo(10, 24);
        assertFalse("the last floor row", stage.canMonsterDown(monster));
    }

    /**
     * Once the monster fights, holds it on one cell and starts the hero's move two columns to its
     * right, facing it, until the move lands.
     */
    private int hit(final StageScreen stage, final Actor monster, final byte action) throws Exception {
        // An array, because the anonymous Check must store the hp seen before the move.
        final int[] before = new int[1];
        assertTrue(waitFor(20, new Check() {
            public boolean holds() {
                Hero hero = stage.hero;
                // State 3 or 13 means the move landed, which ends the wait.
                if (monster.state == 3 || monster.state == 13) {
                    return true;
                }
                if (monster.mode != 0) {
                    return false;
                }
                // Each poll pins the monster at (14, 20) so it cannot drift out of reach.
                monster.moveTo(14, 20);
                // A move starts only when the hero is idle and the monster is in state 2 or lower;
                // hp 100 keeps the hero alive between attempts.
                if (hero.action == 0 && monster.state <= 2) {
                    hero.setHp(100);
                    hero.setCol(16);
                    hero.setRow(20);
                    hero.facingLeft = true;
                    before[0] = monster.hp();
                    hero.setState(action);
                }
                return false;
            }
        }));
        // The damage is the monster's hp before the move minus its hp after.
        int taken = before[0] - monster.hp();
        assertTrue(waitFor(5, new Check() {
            public boolean holds() {
                // Waits until the monster leaves states 3, 13, 14 and 15, so the next hit starts
                // from a fresh state.
                return monster.state != 3 && monster.state != 13 && monster.state != 14 && monster.state != 15;
            }
        }));
        return taken;
    }

    @Test
    public void aMirroredHeroStrikesToHisLeftAndComboHitsTakeMore() throws Exception {
        activate();
        StageScreen stage = playLevel(1);
        final Vector monsters = (Vector) get(stage, "monsters");
        assertTrue(waitFor(2, new Check() {
            public boolean holds() {
                return monsters.size() == 2;
            }
        }));
        Actor monster = (Actor) monsters.elementAt(0);
        assertEquals(20, hit(stage, monster, (byte) 2));
        // Move 2 takes 20 and move 18 takes 40, so the same monster can be struck twice in a row.
        assertEquals("the fourth hit of 5-5-5-5 takes double", 40, hit(stage, monster, (byte) 18));
        // The monster ends in state 4 after the second hit.
        assertEquals(4, monster.state);
    }
}
