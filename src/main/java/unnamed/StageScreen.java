/*
 * Runs one playable level of a side-scrolling fighting game and the overlay screens around it,
 * switching on screenState. Each frame, update() advances the current mode: in state 0 it calls
 * loadStage, which spreads level loading over many frames, and in state 2 it runs the level
 * script, moves the hero from held keys and calls buildDrawQueue for enemy logic, combat and a
 * row-sorted draw list. paint() then draws tiles, queued sprites, bullet and pickup collisions and
 * the HUD through drawWorld. keyPressed() drives the hero's attack chain, the in-game menu and the
 * pause, lost and help screens. All of these share the camera viewOffset, the map, and the
 * monsters and effects lists, which are read at the same index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses the inherited held-key bitmask state and the inherited keyCodeToMask, loadImage and
 * createSprite, none of which is declared here. Map positions use two units: columns are whole
 * tiles, while the rows of the hero, enemies, bullets and props are half rows, so a row of 7 means
 * tile row 3 plus half a tile. Screen pixels are derived from these every frame using originX,
 * originY and viewOffset.
 */
public final class StageScreen extends BaseScreen implements GameScreen {
    /** Frame counter used by the loading sequence and the screen transitions. */
    private int stateTimer = 0;

    /**
     * State given to the hero when it stops walking, and to an enemy in state 22 once it has
     * closed to within two columns of the hero.
     */
    private byte defaultAction = 0;
    /** Hero state used while walking. */
    private byte walkAction = 1;

    private static Font font = null;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        font.stringWidth("中");
        font.getHeight();
    }

    /**
     * Live enemies. spawnEnemy puts each new enemy at index 0, so older enemies move to higher
     * indices, and drawWorld removes at most one dead enemy per paint.
     */
    private Vector monsters;
    /** Draw entries, kept sorted by row. */
    private Vector drawQueue;

    /**
     * Scratch entry handed to insertDrawEntry. Its first field is an index into monsters or props,
     * second is the row used for sorting, and third is the kind: 0 enemy, 1 enemy bullet, 2 prop,
     * 3 hero.
     */
    private IntTriple pendingDraw = null;

    /** Camera centre: [0] in tile columns, [1] in half rows. */
    private int[] viewOffset = new int[2];

    /**
     * When set, scroll() keeps the camera column between scrollLimit - scrollMargin and
     * scrollLimit.
     */
    private boolean scrollLocked = false;
    private boolean paused = false;
    /**
     * Screen x that the camera column maps to. Every sprite x is originX - viewOffset[0] * tileW +
     * col * tileW, so with originX 160, tileW 16, camera column 12 and an enemy at column 14, the
     * enemy lands at x 192.
     */
    private int originX;
    /**
     * Screen y tied to the camera row. loadStage sets it to three tile heights above the bottom of
     * the screen, and each sprite and tile y is computed from it and viewOffset[1].
     */
    private int originY;
    /**
     * Camera column captured when the lock is turned on; while locked, the camera does not scroll
     * right past it.
     */
    private int scrollLimit = 0;
    /**
     * How many columns left of scrollLimit the camera may still scroll while the lock is on.
     */
    private int scrollMargin = 0xa;

    /** Half the window's width, and its height, in tiles (recomputed per map). */
    private int halfViewW;
    /**
     * Number of whole tile rows drawn. viewOffset[1] >> 1 is the row just below the last one
     * drawn, so the window covers the viewRows rows above it.
     */
    private int viewRows;

    /**
     * The current level's map. layers[0] and layers[1] are drawn, layers[2] is the collision
     * layer, and all are indexed [column][row] in whole tiles.
     */
    private TileMap map;

    /** Collision-layer values below this are walkable. */
    private int solidThreshold = 0xa;

    /**
     * Tileset whose tiles are laid out left to right in rows of tileset.getWidth() / tileW tiles;
     * drawTiles selects one tile by clipping.
     */
    private Image tileset;

    /** Held direction: [0] vertical (1 up, 2 down), [1] horizontal (1 right, 2 left). */
    private int[] moveState = new int[2];
    /**
     * The player. Its col() is in whole columns and its row() in half rows, and its action field
     * drives both update() and keyPressed().
     */
    public Hero hero;

    /**
     * Enemy images, one per kind. loadStage keeps only those a level uses, so spawning any other
     * kind passes a null image to that enemy's constructor.
     */
    private Image enemyImage0, enemyImage1, enemyImage2, enemyImage3, enemyImage4, enemyImage6;
    /**
     * Enemy bullet images, left null on levels that don't load them.
     */
    public Image shotImage1or4, shotImage2;

    /**
     * Owning canvas. It supplies the level number, the help text and its scroll, and the current
     * screen field that this class replaces with the main menu.
     */
    private GameCanvas game;

    /** Parsed level script and the read position in it. */
    private int[] script = null;
    /**
     * Index of the next script value to run. Opcode -2, and several others in state 3, store the
     * position after themselves; -16 and a continue from the lost screen set it back to 0.
     */
    private int scriptPos = 0;

    /**
     * Camera position that must be reached before the next script block runs. triggerX is compared
     * with viewOffset[0], and triggerY with the camera's whole row, viewOffset[1] >> 1.
     */
    private int triggerX, triggerY;
    /**
     * Count of enemies at the front of monsters that are skipped: buildDrawQueue neither updates,
     * positions nor queues them, and update() does not wait for them. Each spawn adds one, and
     * opcode -9 sets the count outright.
     */
    private int dormantCount = 0;
    /**
     * Enemies in mode 7 and mode 6 still waiting for a release. buildDrawQueue recounts them every
     * frame, and like dormant enemies they don't hold back the script.
     */
    private int blockedMode7 = 0;
    private int blockedMode6 = 0;
    /**
     * Pending releases. Opcode -12 adds one for mode 7, and touching a mode 6 enemy adds one for
     * mode 6; buildDrawQueue spends one per waiting enemy and sets that enemy's energy to 2.
     */
    private int mode7Releases = 0;
    private int mode6Releases = 0;

    /** Enemy health bar (head icon frame, value, width). */
    private int barFrame = 0;
    /**
     * Health shown by the enemy bar in drawWorld. A value of 0 or less hides the bar, and values
     * above 220 switch to the two styles that fill value % 220.
     */
    private int barValue = 0;
    private int barWidth = 0;
    /**
     * Strip of 16-pixel head icons; barFrame picks one by shifting the image 16 pixels left per
     * frame number.
     */
    private Image headImage = null;

    private int scriptFlag = 0;
    /**
     * In screen state 3, the number of 0x40000 presses counted by spawnCounter before one script
     * opcode runs.
     */
    private int spawnGap = 5;
    private int spawnCounter = 0;

    /**
     * faceImage sits in the bottom-left corner of the HUD; pkImage is given to every Effect that
     * spawnEnemy creates.
     */
    private Image faceImage, pkImage;
    /**
     * One Effect per spawn, appended at the end. applyEffect and drawWorld read it with the
     * enemy's index in monsters.
     */
    private Vector effects = null;
    private Effect effect;

    /** Counter that switches animated tiles between their two frames. */
    private int blinkTimer = 0xa;

    /**
     * Screen mode read by update(), paint() and keyPressed(): 0 loading, 2 play, 3 key-stepped
     * script, 4 in-game menu, 5 pause, 6 lost, 7 and 8 top-bar transitions, 9 closing letterbox
     * before the next level, 10 opening letterbox, 11 cleared, 12 help.
     */
    private int screenState = 0;
    private int extraCounter = 0;
    /**
     * Set by the last loading step, after which loadStage returns at once. State 10 clears it as
     * play begins, which lets the next loadStage call start a new load.
     */
    private boolean loaded = false;

    public boolean started = false;

    public Random random;
    private Prop prop;

    private Image propImage;
    /**
     * Pickups placed by opcode -13. buildDrawQueue removes a prop once drawWorld has hidden it.
     */
    private Vector props;
    /**
     * Loading art, created on the first loadStage call of a load and dropped by the final step, so
     * every load creates it again.
     */
    private Image loadImage;
    private Sprite loadAnim;

    private Image lostImage, continueImage, backImage, menuStartImage;
    /**
     * Menu sprite. Animations 0 to 4 follow menuChoice; 5 to 9 are played to their last frame
     * before paint() acts on them.
     */
    private Sprite menuAnim;
    /**
     * Selected menu entry; keyPressed cycles it among 0, 1 and 2.
     */
    private int menuChoice = 0;

    /** Frames left to blank the screen. */
    private int flashFrames = 0;

    /**
     * Loads the images, hero and menu sprite shared by all levels. The map, script and enemy
     * images come later from loadStage, which the first update() calls because screenState starts
     * at 0.
     */
    public StageScreen(GameCanvas game) {
        this.game = game;
        random = new Random();
        effects = new Vector();
        new Vector();
        faceImage = loadImage("/imageFace.png");
        pkImage = loadImage("/pk.png");
        Image img = loadImage("/manme.png");
        hero = new Hero("/manme.sprite", img, this);
        headImage = loadImage("/image_head_enemy.png");
        props = new Vector();
        monsters = new Vector();
        drawQueue = new Vector();
        propImage = loadImage("/prop.png");
        hero.setAnimation((byte) 0);
        lostImage = loadImage("/imageLost.png");
        continueImage = loadImage("/imageContinu.png");
        backImage = loadImage("/imageBack.png");
        menuStartImage = loadImage("/imageMenuStart.png");
        menuAnim = createSprite("/menuStart.sprite", menuStartImage, false);
        menuAnim.setPosition(0x46, -0x1e);
    }

    /**
     * Performs one loading step per call, keyed on stateTimer, which it raises by one each call;
     * update() calls it once a frame in state 0. Step 20 resets the level state, 25 loads script,
     * map and tileset, 30 loads enemy images and sets the origin, 23, 28 and 33 run the garbage
     * collector, and 50 ends loading and enters state 10. Coming from state 9, stateTimer is
     * already 10, so the reset happens on the tenth call.
     */
    private void loadStage(int value) {
        if (loadImage == null) {
            loadImage = loadImage("/imageLoad.png");
            loadAnim = createSprite("/load.sprite", loadImage, true);
            loadAnim.setPosition(0x46, 0);
        }
        if (!loaded) {
            stateTimer++;
            // Clears everything the previous level left behind. Returning after each step keeps
            // the work to one step per frame.
            if (stateTimer == 0x14) {
                hero.setState((byte) 0);
                props.removeAllElements();
                monsters.removeAllElements();
                drawQueue.removeAllElements();
                effects.removeAllElements();
                map = null;
                script = null;
                scriptPos = 0;
                triggerX = 0;
                triggerY = 0;
                dormantCount = 0;
                blockedMode7 = 0;
                blockedMode6 = 0;
                mode7Releases = 0;
                mode6Releases = 0;
                scriptFlag = 0;
                spawnGap = 5;
                spawnCounter = 0;
                screenState = 0;
                return;
            }
            if (stateTimer == 0x17) {
                System.gc();
                return;
            }
            // Levels 0 to 12 each load their own script and map, while tilesets are shared by
            // groups: levels 0 and 1, 2 to 5, 6 to 8, and 9 to 12. For any other value no map is
            // loaded, and the step at 30 then reads map.tileH from null.
            if (stateTimer == 0x19) {
                switch (value) {
                    case 0:
                        script = readScript("/script.txt");
                        // loadMap also places the hero using originX and originY, which step 30
                        // sets only afterwards; buildDrawQueue recomputes the hero's position on
                        // every play frame.
                        loadMap("/map1");
                        tileset = loadImage("/map1.png");
                        return;
                    case 1:
                        script = readScript("/script1.txt");
                        loadMap("/map2");
                        tileset = loadImage("/map1.png");
                        return;
                    case 2:
                        script = readScript("/script2.txt");
                        loadMap("/map3");
                        tileset = loadImage("/map2.png");
                        return;
                    case 3:
                        script = readScript("/script3.txt");
                        loadMap("/map4");
                        tileset = loadImage("/map2.png");
                        return;
                    case 4:
                        script = readScript("/script4.txt");
                        loadMap("/map5");
                        tileset = loadImage("/map2.png");
                        return;
                    case 5:
                        script = readScript("/script5.txt");
                        loadMap("/map6");
                        tileset = loadImage("/map2.png");
                        return;
                    case 6:
                        script = readScript("/script6.txt");
                        loadMap("/map7");
                        tileset = loadImage("/map3.png");
                        return;
                    case 7:
                        script = readScript("/script7.txt");
                        loadMap("/map8");
                        tileset = loadImage("/map3.png");
                        return;
                    case 8:
                        script = readScript("/script8.txt");
                        loadMap("/map9");
                        tileset = loadImage("/map3.png");
                        return;
                    case 9:
                        script = readScript("/script9.txt");
                        loadMap("/map10");
                        tileset = loadImage("/map4.png");
                        return;
                    case 10:
                        script = readScript("/script10.txt");
                        loadMap("/map11");
                        tileset = loadImage("/map4.png");
                        return;
                    case 11:
                        script = readScript("/script11.txt");
                        loadMap("/map12");
                        tileset = loadImage("/map4.png");
                        return;
                    case 12:
                        script = readScript("/script12.txt");
                        loadMap("/map13");
                        tileset = loadImage("/map4.png");
                        return;
                    default:
                        return;
                }
            }
            if (stateTimer == 0x1c) {
                System.gc();
                return;
            }
            // All enemy images are dropped first, so only the kinds used by this level stay
            // loaded. The shot images were just set to null, so the null checks below always load.
            if (stateTimer == 0x1e) {
                enemyImage0 = null;
                enemyImage1 = null;
                enemyImage2 = null;
                enemyImage3 = null;
                enemyImage4 = null;
                enemyImage6 = null;
                shotImage1or4 = null;
                shotImage2 = null;
                // Levels 0 and 2 load kind 0; level 1 kind 6; 3 and 6 kind 2 with its bullet; 4
                // and 7 kind 1, and 8 and 11 kind 4, these four with the shared bullet image; 5, 9
                // and 10 kind 3. Level 12 loads no enemy image.
                switch (value) {
                    case 0:
                        enemyImage0 = loadImage("/e0.png");
                        break;
                    case 1:
                        enemyImage6 = loadImage("/e6.png");
                        break;
                    case 2:
                        enemyImage0 = loadImage("/e0.png");
                        break;
                    case 3:
                        enemyImage2 = loadImage("/e2.png");
                        shotImage2 = loadImage("/eh2.png");
                        break;
                    case 4:
                        enemyImage1 = loadImage("/e1.png");
                        if (shotImage1or4 == null) {
                            shotImage1or4 = loadImage("/eh1or4.png");
                        }
                        break;
                    case 5:
                        enemyImage3 = loadImage("/e3.png");
                        break;
                    case 6:
                        enemyImage2 = loadImage("/e2.png");
                        shotImage2 = loadImage("/eh2.png");
                        break;
                    case 7:
                        enemyImage1 = loadImage("/e1.png");
                        if (shotImage1or4 == null) {
                            shotImage1or4 = loadImage("/eh1or4.png");
                        }
                        break;
                    case 8:
                        enemyImage4 = loadImage("/e4.png");
                        if (shotImage1or4 == null) {
                            shotImage1or4 = loadImage("/eh1or4.png");
                        }
                        break;
                    case 9:
                        enemyImage3 = loadImage("/e3.png");
                        break;
                    case 10:
                        enemyImage3 = loadImage("/e3.png");
                        break;
                    case 11:
                        enemyImage4 = loadImage("/e4.png");
                        if (shotImage1or4 == null) {
                            shotImage1or4 = loadImage("/eh1or4.png");
                        }
                        break;
                    default:
                        break;
                }
                // The origin must be set before play starts. For example, with screenHeight 240
                // and tileH 16, originY is 240 - 48 = 192.
                originX = 0xa0;
                originY = Screen.screenHeight - (map.tileH * 3);
                System.out.println("h = " + 0xf0);
                System.out.println("map.tileHeight = " + (map.tileH * 4));
                System.gc();
                return;
            }
            if (stateTimer == 0x21) {
                System.gc();
                return;
            }
            // Final step: stateTimer restarts at 10 so that state 10 can count it down while the
            // letterbox opens.
            if (stateTimer == 0x32) {
                stateTimer = 0xa;
                if (screenState != 10) {
                    screenState = 10;
                }
                loadImage = null;
                loadAnim = null;
                loaded = true;
                System.gc();
            }
        }
    }

    /**
     * Remembers which enemy's health to show. Every hit calls it, so the bar follows the last
     * enemy involved in combat.
     */
    private void setBar(int frame, int value, int width) {
        barFrame = frame;
        barValue = value;
        barWidth = width;
    }

    /**
     * Turns a level script into ints. Negative values are opcodes and the values after each opcode
     * are its arguments. TileMap and Sprite read their map and animation files the same way.
     */
    static int[] readScript(String path) {
        String[] tokens = readTokens(path);
        // Token 0 is skipped. Every other token must parse as an integer, including the ';' tokens
        // that readTokens adds, or parseInt throws NumberFormatException, which is not caught
        // here. If readTokens returned null, tokens.length throws.
        final int[] values = new int[tokens.length - 1];
        for (int i = 1; i < tokens.length; i++) {
            values[i - 1] = Integer.parseInt(tokens[i]);
        }
        return values;
    }

    /** Splits a resource at ',' and ';', keeping each ';' as its own token. */
    private static String[] readTokens(String path) {
        // Only text followed by a separator becomes a token. For "5,6;7" the count is 1 + 2 = 3
        // and the result is ["5", "6", ";"]; the trailing "7" is left in the buffer.
        int count = 0;
        String[] tokens = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            InputStream resourceAsStream = StageScreen.class.getResourceAsStream(path);
            while (true) {
                // The whole resource is read into memory a byte at a time. A missing resource
                // makes getResourceAsStream return null, and the read then throws into the catch
                // below.
                int read = resourceAsStream.read();
                if (read == -1) {
                    break;
                }
                stream.write(read);
            }
            byte[] bs = stream.toByteArray();
            stream.reset();
            for (int i = 0; i < bs.length; i++) {
                // Line breaks become spaces so that trim() removes them from tokens. Byte 44 is
                // ',' and 59 is ';', and each ';' reserves two slots: one for the text before it
                // and one for itself.
                if (bs[i] == 0xd || bs[i] == 0xa) {
                    bs[i] = 0x20;
                }
                if (bs[i] == 44) count++;
                if (bs[i] == 59) count += 2;
            }
            tokens = new String[count];
            count = 0;
            for (int i = 0; i < bs.length; i++) {
                if (bs[i] == 44) {
                    // Bytes are decoded as UTF-8 and trimmed, so " 12 " becomes "12". Two
                    // separators in a row give an empty token.
                    String s = new String(stream.toByteArray(), "UTF-8");
                    s = s.trim();
                    tokens[count++] = s;
                    stream.reset();
                } else if (bs[i] == 59) {
                    String s = new String(stream.toByteArray(), "UTF-8");
                    s = s.trim();
                    tokens[count++] = s;
                    tokens[count++] = ";";
                    stream.reset();
                } else {
                    stream.write(bs[i]);
                }
            }
            resourceAsStream.close();
            stream.close();
            return tokens;
        } catch (Exception e) {
            return tokens;
        }
    }

    /**
     * x and y are passed to the Prop as given. tileX and tileY place it on the map, tileY in half
     * rows, and drawWorld recomputes its pixel position from them on every paint.
     */
    private void addProp(int anim, int x, int y, int tileX, int tileY) {
        prop = new Prop("/prop.sprite", propImage, x, y);
        prop.setAnimation((byte) anim);
        prop.tileX = tileX;
        prop.tileY = tileY;
        props.addElement(prop);
    }

    /**
     * Turning the lock on stores the current camera column as the limit that scroll() will not pass
     * to the right.
     */
    private void setScrollLocked(boolean on) {
        scrollLocked = on;
        if (on) {
            scrollLimit = viewOffset[0];
        }
    }

    private void setTrigger(int x, int y) {
        triggerX = x;
        triggerY = y;
    }

    /**
     * Each spawn raises dormantCount. The new enemy goes to index 0 of monsters, while its Effect
     * is appended to the end of effects. Kind 5 and unknown kinds create no enemy but still add an
     * Effect. A Brawler is not turned to face the hero at spawn.
     */
    private void spawnEnemy(int kind, int mode, int hp, int energy, int col, int row, int targetCol, int targetRow, int range, int windup, int recover) {
        // The kind selects the class and image: 0, 1, 2, 3, 4 and 6. Rows arrive already doubled
        // into half rows, and the same script value is given to setRange and setDamage.
        dormantCount++;
        switch (kind) {
            case 0:
                Skirmisher skirmisher = new Skirmisher("/e0.sprite", enemyImage0, this);
                skirmisher.setKind(kind);
                skirmisher.setStats(mode, col, row, targetCol, targetRow);
                skirmisher.setHp(hp);
                skirmisher.setEnergy(energy);
                skirmisher.setRange(range);
                skirmisher.setDamage(range);
                skirmisher.setWindup(windup);
                skirmisher.setRecover(recover);
                // Faces the hero at spawn: an enemy left of the hero's column is not flipped, and
                // one at or right of it is.
                if (skirmisher.col() < hero.col()) {
                    skirmisher.setFlipped(false);
                } else {
                    skirmisher.setFlipped(true);
                }
                // Both branches put the enemy at index 0. It stays inactive while its index is
                // below dormantCount, which this spawn has just raised.
                if (monsters.size() < 1) {
                    monsters.addElement(skirmisher);
                    break;
                } else {
                    monsters.insertElementAt(skirmisher, 0);
                    break;
                }
            case 1:
                Enemy1 enemy1 = new Enemy1("/e1.sprite", enemyImage1, this);
                enemy1.setKind(kind);
                enemy1.setStats(mode, col, row, targetCol, targetRow);
                enemy1.setHp(hp);
                enemy1.setEnergy(energy);
                enemy1.setRange(range);
                enemy1.setDamage(range);
                enemy1.setWindup(windup);
                enemy1.setRecover(recover);
                if (enemy1.col() < hero.col()) {
                    enemy1.setFlipped(false);
                } else {
                    enemy1.setFlipped(true);
                }
                if (monsters.size() < 1) {
                    monsters.addElement(enemy1);
                    break;
                } else {
                    monsters.insertElementAt(enemy1, 0);
                    break;
                }
            case 2:
                Monster monster = new Monster("/e2.sprite", enemyImage2, this);
                monster.setKind(kind);
                monster.setStats(mode, col, row, targetCol, targetRow);
                monster.setHp(hp);
                monster.setEnergy(energy);
                monster.setRange(range);
                monster.setDamage(range);
                monster.setWindup(windup);
                monster.setRecover(recover);
                if (monster.col() < hero.col()) {
                    monster.setFlipped(false);
                } else {
                    monster.setFlipped(true);
                }
                if (monsters.size() < 1) {
                    monsters.addElement(monster);
                    break;
                } else {
                    monsters.insertElementAt(monster, 0);
                    break;
                }
            case 3:
                Enemy3 enemy3 = new Enemy3("/e3.sprite", enemyImage3, this);
                enemy3.setKind(kind);
                enemy3.setStats(mode, col, row, targetCol, targetRow);
                enemy3.setHp(hp);
                enemy3.setEnergy(energy);
                enemy3.setRange(range);
                enemy3.setDamage(range);
                enemy3.setWindup(windup);
                enemy3.setRecover(recover);
                if (enemy3.col() < hero.col()) {
                    enemy3.setFlipped(false);
                } else {
                    enemy3.setFlipped(true);
                }
                if (monsters.size() < 1) {
                    monsters.addElement(enemy3);
                    break;
                } else {
                    monsters.insertElementAt(enemy3, 0);
                    break;
                }
            case 4:
                Enemy4 enemy4 = new Enemy4("/e4.sprite", enemyImage4, this);
                enemy4.setKind(kind);
                enemy4.setStats(mode, col, row, targetCol, targetRow);
                enemy4.setHp(hp);
                enemy4.setEnergy(energy);
                enemy4.setRange(range);
                enemy4.setDamage(range);
                enemy4.setWindup(windup);
                enemy4.setRecover(recover);
                if (enemy4.col() < hero.col()) {
                    enemy4.setFlipped(false);
                } else {
                    enemy4.setFlipped(true);
                }
                if (monsters.size() < 1) {
                    monsters.addElement(enemy4);
                    break;
                } else {
                    monsters.insertElementAt(enemy4, 0);
                    break;
                }
            case 6:
                Brawler brawler = new Brawler("/e6.sprite", enemyImage6, this);
                brawler.setKind(kind);
                brawler.setStats(mode, col, row, targetCol, targetRow);
                brawler.setHp(hp);
                brawler.setEnergy(energy);
                brawler.setRange(range);
                brawler.setDamage(range);
                brawler.setWindup(windup);
                brawler.setRecover(recover);
                if (monsters.size() < 1) {
                    monsters.addElement(brawler);
                    break;
                } else {
                    monsters.insertElementAt(brawler, 0);
                    break;
                }
            default:
                break;
        }
        // The Effect is appended whatever the kind, so effects grows by one per spawn.
        effect = new Effect(pkImage);
        effects.addElement(effect);
    }

    /**
     * Builds the TileMap and sizes the window from it. With a 320-pixel-wide screen and 16-pixel
     * tiles, halfViewW is (20 + 4) >> 1 = 12; with a 240-pixel-high screen, viewRows is (240 - 16)
     * / 16 = 14. Both are clamped to the map, and the camera then starts at viewOffset {12, 28}.
     */
    private void loadMap(String path) {
        map = new TileMap(path);
        halfViewW = ((Screen.screenWidth / map.tileW) + 4) >> 1;
        viewRows = (Screen.screenHeight - map.tileH) / map.tileH;
        // A map narrower than the window gets half its own width, so a 20-column map gives 10.
        if (halfViewW << 1 > map.widthTiles) {
            halfViewW = map.widthTiles >> 1;
        }
        if (viewRows > map.heightTiles) {
            viewRows = map.heightTiles;
        }
        // The camera starts with the window's left edge on column 0 and its last drawn row at
        // viewRows - 1.
        viewOffset[0] = halfViewW;
        viewOffset[1] = viewRows << 1;
        // tile value 9 on the collision layer marks the hero's start
        for (int i = 0; i < map.layers[2].length; i++) {
            for (int i2 = 0; i2 < map.layers[2][0].length; i2++) {
                // break leaves only the inner loop, so when several cells hold 9, the topmost one
                // in the rightmost such column sets the start.
                if (map.layers[2][i][i2] == 9) {
                    hero.setCol(i);
                    // Tile rows are doubled into half rows, so a start on tile row 5 gives hero
                    // row 10.
                    hero.setRow(i2 << 1);
                    hero.setPosition((originX - (viewOffset[0] * map.tileW) + (hero.col() * map.tileW)), ((originY - ((viewOffset[1] * map.tileH) >> 1)) + ((hero.row() * map.tileH) >> 1)) + 4);
                    break;
                }
            }
        }
    }

    /**
     * Advances one frame of the current screen. Only state 2 runs the script and hero control;
     * states 2, 11 and 12 update enemies through buildDrawQueue; and states 7, 8, 9 and 10 count
     * stateTimer for the transitions that paint() draws.
     */
    public final void update() {
        switch (screenState) {
            case 0:
                loadStage(game.level);
                break;
            case 2:
                // The script goes on only after the wave is gone, which means no more monsters
                // than dormantCount plus the monsters held in modes 6 and 7, and after the camera
                // has reached the trigger column and row.
                boolean ready = monsters.size() <= dormantCount + blockedMode7 + blockedMode6 && viewOffset[0] >= triggerX && viewOffset[1] >> 1 >= triggerY;
                // Runs opcodes from scriptPos until one ends the block: -2 saves the position
                // after itself, and -16, -18 and -20 also end it. Arguments are skipped with i +=,
                // and any unhandled value, including -10 and positive values, is passed over one
                // at a time. For example, -1,20,5,-3,...,-2 sets a new trigger, spawns one enemy
                // and stops; the next block then needs the camera at column 20, row 5 and the wave
                // gone.
                if (ready && scriptPos < script.length - 1) {
                    int[] tokens = script;
                    for (int i = scriptPos; i < tokens.length; i++) {
                        if (tokens[i] == -1) {
                            // -1 x y sets the trigger for the following block, not for the one now
                            // running.
                            setTrigger(tokens[i + 1], tokens[i + 2]);
                            i += 2;
                        } else if (tokens[i] == -2) {
                            scriptPos = i + 1;
                            break;
                        } else if (tokens[i] == -3) {
                            // -3 kind mode hp energy col row targetCol targetRow range windup
                            // recover; both rows are doubled into half rows here.
                            spawnEnemy(tokens[i + 1], tokens[i + 2], tokens[i + 3], tokens[i + 4], tokens[i + 5],
                                    tokens[i + 6] << 1, tokens[i + 7], tokens[i + 8] << 1, tokens[i + 9], tokens[i + 10],
                                    tokens[i + 11]);
                            i += 11;
                        } else if (tokens[i] == -4) {
                            // -4 and -6 both lock scrolling at the current camera column, and -5
                            // and -7 both unlock it.
                            setScrollLocked(true);
                        } else if (tokens[i] == -5) {
                            setScrollLocked(false);
                        } else if (tokens[i] == -6) {
                            setScrollLocked(true);
                        } else if (tokens[i] == -7) {
                            setScrollLocked(false);
                        } else if (tokens[i] == -9) {
                            // -9 n sets how many enemies at the front of the list stay dormant.
                            dormantCount = tokens[i + 1];
                            i++;
                        } else if (tokens[i] != -10) {
                            if (tokens[i] == -12) {
                                // -12 releases one waiting mode 7 enemy.
                                mode7Releases++;
                            } else if (tokens[i] == -13) {
                                // -13 anim x y tileX tileY adds a pickup, its tile row doubled
                                // into half rows.
                                addProp(tokens[i + 1], tokens[i + 2], tokens[i + 3], tokens[i + 4], tokens[i + 5] << 1);
                                i += 5;
                            } else if (tokens[i] == -14) {
                                // -14 takes four arguments, which are skipped.
                                i += 4;
                            } else {
                                if (tokens[i] == -16) {
                                    // -16 ends the level: scriptPos returns to 0, and state 9
                                    // closes the letterbox before the next level loads.
                                    scriptPos = 0;
                                    scriptFlag = 0;
                                    if (screenState != 9) {
                                        screenState = 9;
                                    }
                                    break;
                                }
                                if (tokens[i] == -17) {
                                    // -17 n blacks out the tile layers for the next n paints.
                                    flashFrames = tokens[i + 1];
                                    scriptPos = i + 1;
                                } else {
                                    if (tokens[i] == -18) {
                                        // -18 switches to state 8 and empties the hero's energy;
                                        // state 8 empties it again when it returns to play. With
                                        // energy 0 the hero passes none of the combat tests, which
                                        // all require at least 1.
                                        if (screenState != 8 && screenState != 0) {
                                            screenState = 8;
                                        }
                                        scriptPos = i + 1;
                                        hero.setEnergy(0);
                                        break;
                                    }
                                    if (tokens[i] == -20) {
                                        // -20 shows the cleared screen and leaves scriptPos where
                                        // it was.
                                        if (screenState != 11 && screenState != 11) {
                                            screenState = 11;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Hero control runs only while lockTimer() is 0. In idle state 0, held keys are
                // read from the bitmask, and only when exactly one is held: 2 down, 1 up, 8 right,
                // 4 left. A horizontal key first turns a hero facing the other way, and the
                // movement itself starts on a later frame.
                if (hero.lockTimer() == 0) {
                    switch (hero.action) {
                        case 0:
                            if (state == 2) {
                                if (moveState[0] != 2) {
                                    moveState[0] = 2;
                                }
                                hero.setState(walkAction);
                                break;
                            }
                            if (state == 1) {
                                if (moveState[0] != 1) {
                                    moveState[0] = 1;
                                }
                                hero.setState(walkAction);
                                break;
                            }
                            if (state == 8) {
                                if (hero.facingLeft) {
                                    hero.facingLeft = false;
                                } else if (moveState[1] != 1) {
                                    moveState[1] = 1;
                                }
                                hero.setState(walkAction);
                                break;
                            }
                            if (state == 4) {
                                if (!hero.facingLeft) {
                                    hero.facingLeft = true;
                                } else if (moveState[1] != 2) {
                                    moveState[1] = 2;
                                }
                                hero.setState(walkAction);
                            }
                            break;
                        // Walking, state 1: vertical steps go through moveVertically, and
                        // horizontal ones go through scroll() only while the hero's screen x is
                        // below 290 moving right or above 30 moving left. The hero returns to
                        // defaultAction once no direction is held.
                        case 1:
                            if (moveState[0] == 1) {
                                moveVertically(-1);
                            } else if (moveState[0] == 2) {
                                moveVertically(1);
                            } else if (moveState[1] == 0 && hero.action == walkAction) {
                                hero.setState(defaultAction);
                            }
                            if (moveState[1] == 1) {
                                if (hero.screenX() < 290) {
                                    scroll(1);
                                }
                                break;
                            }
                            if (moveState[1] == 2) {
                                if (hero.screenX() > 0x1e) {
                                    scroll(-1);
                                }
                                break;
                            }
                            if (moveState[0] == 0 && hero.action == walkAction) {
                                hero.setState(defaultAction);
                            }
                            break;
                        // Once the animation of hero state 4 finishes, the lost screen, state 6,
                        // takes over.
                        case 4:
                            if (hero.isFinished() && screenState != 6) {
                                screenState = 6;
                            }
                            break;
                        // In state 14 the hero moves against the way it faces, one column per
                        // frame, while the collision layer allows.
                        case 14:
                            if (!hero.facingLeft) {
                                if (canMoveLeft()) {
                                    scroll(-1);
                                }
                                break;
                            }
                            if (canMoveRight()) {
                                scroll(1);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Runs after the script and input, so this frame's spawns and moves are in the
                // queue that paint() draws next.
                buildDrawQueue();
                break;
            case 4:
                if (!menuAnim.visible) {
                    menuAnim.setVisible(true);
                }
                break;
            case 7:
                // Counts up to 5, then starts loading; loadStage continues counting from 5.
                if (stateTimer < 5) {
                    stateTimer++;
                    break;
                }
                if (screenState != 3) {
                    screenState = 0;
                }
                break;
            case 8:
                // Counts stateTimer down while drawTopBar shrinks, then returns to play with the
                // hero's energy emptied.
                if (stateTimer > 0) {
                    stateTimer--;
                    break;
                }
                if (screenState != 2) {
                    screenState = 2;
                    hero.setEnergy(0);
                }
                break;
            case 9:
                // Counts up to 10 while the letterbox closes, then moves to the next level and
                // runs its first loading call at once.
                if (stateTimer < 0xa) {
                    stateTimer++;
                    break;
                }
                if (screenState != 0) {
                    screenState = 0;
                }
                game.level++;
                loadStage(game.level);
                break;
            case 10:
                // Counts down from the 10 set by the last loading step while the letterbox opens,
                // then enters play.
                if (stateTimer > 0) {
                    stateTimer--;
                    break;
                }
                if (loaded && screenState != 2) {
                    loaded = false;
                    screenState = 2;
                }
                break;
            case 0xb:
                buildDrawQueue();
                break;
            case 0xc:
                buildDrawQueue();
                break;
            default:
                break;
        }
        // The garbage collector runs while one flash paint remains.
        if (flashFrames == 1) {
            System.gc();
        }
    }

    /**
     * Updates the hero, then rebuilds drawQueue from scratch: first the hero entry, then each
     * active enemy's bullet and the enemy itself, then each visible prop, all inserted in row
     * order. It also runs enemy movement and melee in both directions for mode 0 enemies, and
     * releases for modes 6 and 7. Entries hold list indices, so monsters and props must keep their
     * order until the next paint has used them.
     */
    private void buildDrawQueue() {
        hero.update();
        // Hero y is originY - viewOffset[1] * tileH / 2 + row * tileH / 2 + 4, so each half row
        // moves the hero half a tile. With originY 192, tileH 16, viewOffset[1] 28 and row 20,
        // that is 192 - 224 + 160 + 4 = 132.
        hero.setPosition(originX - (viewOffset[0] * map.tileW) + (hero.col() * map.tileW), (originY - ((viewOffset[1] * map.tileH) >> 1)) + ((hero.row() * map.tileH) >> 1) + 4);
        drawQueue.removeAllElements();
        pendingDraw = null;
        pendingDraw = new IntTriple();
        // The hero entry's first field is 100; drawWorld recognises it by kind 3 and does not read
        // first.
        pendingDraw.first = 100;
        pendingDraw.second = hero.row();
        pendingDraw.third = 3;
        drawQueue.addElement(pendingDraw);
        pendingDraw = null;
        // The blocked counters are recounted every frame from monsters in modes 6 and 7. update()
        // reads them to decide whether a wave is over.
        blockedMode7 = 0;
        blockedMode6 = 0;
        // The first dormantCount monsters are neither updated nor drawn. Because spawns go to the
        // front, these are the newest ones.
        for (int i = dormantCount; i < monsters.size(); i++) {
            Enemy actor = (Enemy) monsters.elementAt(i);
            // Dead enemies are skipped here and removed later by drawWorld.
            if (actor.isAlive()) {
                // In states 13, 23, 31, 32 and 33 an enemy keeps its facing and its awake flag. In
                // any other state an enemy left of the hero is flipped, one at or right of it is
                // not, and the awake flag is cleared so the mode 0 logic below runs.
                switch (actor.state()) {
                    case 13:
                    case 23:
                    case 31:
                    case 32:
                    case 33:
                        break;
                    default:
                        if (actor.col() < hero.col()) {
                            actor.setFlipped(true);
                        } else {
                            actor.setFlipped(false);
                        }
                        if (actor.isAwake()) {
                            actor.setAwake(false);
                        }
                        break;
                }
                // A bullet in flight gets its own kind 1 entry at the bullet's row; drawWorld
                // moves it, tests it against the hero and draws it.
                if (actor.hasBullet()) {
                    pendingDraw = new IntTriple();
                    pendingDraw.first = i;
                    pendingDraw.third = 1;
                    pendingDraw.second = actor.bullet().row();
                    insertDrawEntry(0);
                }
                pendingDraw = new IntTriple();
                pendingDraw.first = i;
                pendingDraw.third = 0;
                // Mode 0 enemies act and fight, modes 1 to 5 are only drawn, and modes 6 and 7 are
                // drawn while they wait for a release.
                switch (actor.mode()) {
                    case 0:
                        // Skipped only by an enemy in one of the states listed above whose awake
                        // flag is still set.
                        if (!actor.isAwake()) {
                            pendingDraw.second = actor.row();
                            insertDrawEntry(0);
                            switch (actor.state()) {
                                // States 0 and 1 only check whether the hero's attack lands.
                                case 0:
                                    tryStrike(actor);
                                    break;
                                case 1:
                                    tryStrike(actor);
                                    break;
                                // State 2 attacks. During the listed hero states, an enemy within
                                // 2 half rows whose box 1 overlaps the hero's box 0 knocks the
                                // hero into state 3 and deals its damage, provided the enemy has
                                // more than 1 energy and the hero more than 0. The hero may still
                                // strike back in the same frame.
                                case 2:
                                    switch (hero.action) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 16:
                                        case 18:
                                        case 19:
                                        case 20:
                                            if (actor.row() - hero.row() < 3 && actor.row() - hero.row() > -3 && actor.energy() > 1 && hero.energy() > 0 && overlaps(hero, (byte) 0, actor, (byte) 1)) {
                                                hero.setState((byte) 3);
                                                hero.takeDamage(actor.damage());
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    tryStrike(actor);
                                    break;
                                // States 3 and 13, which tryStrike sets on a hit, and states 5, 6
                                // and 21 attach the enemy's Effect through applyEffect and show
                                // its health.
                                case 3:
                                case 13:
                                    applyEffect(actor, i, 1);
                                    break;
                                case 4:
                                    if (actor.isAwake()) {
                                        actor.setAwake(false);
                                    }
                                    break;
                                case 5:
                                    applyEffect(actor, i, 2);
                                    break;
                                case 6:
                                    applyEffect(actor, i, 3);
                                    break;
                                // State 14 moves the enemy against its facing, one column per
                                // frame, while the collision layer allows.
                                case 14:
                                    if (actor.isFacingRight()) {
                                        if (canMonsterLeft(actor)) {
                                            actor.moveCol(-1);
                                        }
                                        break;
                                    }
                                    if (canMonsterRight(actor)) {
                                        actor.moveCol(1);
                                    }
                                    break;
                                // State 21: if the hero lands one of the listed attacks, the enemy
                                // goes to state 30, which then picks state 4 for hp 0 or less and
                                // state 0 otherwise.
                                case 21:
                                    applyEffect(actor, i, 0);
                                    switch (hero.action) {
                                        case 2:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 18:
                                        case 19:
                                        case 20:
                                            if (actor.row() - hero.row() < 3 && actor.row() - hero.row() > -3 && actor.energy() > 0 && hero.energy() > 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                                                actor.setState((byte) 0x1e);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // State 22 closes in on the hero. Vertically it moves one half row
                                // while 3 or more apart and picks an idle state once aligned. With
                                // energy 2 or more it steps toward the hero's column until their
                                // boxes meet; with less it closes to within 2 columns and then
                                // takes defaultAction.
                                case 22:
                                    if (actor.row() >= hero.row() + 3) {
                                        if (canMonsterUp(actor)) {
                                            actor.moveRow(-1);
                                        }
                                    } else if (actor.row() <= hero.row() - 3) {
                                        if (canMonsterDown(actor)) {
                                            actor.moveRow(1);
                                        }
                                    } else {
                                        actor.setState(actor.pickIdleState());
                                    }
                                    if (actor.energy() >= 2) {
                                        if (hero.energy() > 0 && overlaps(hero, (byte) 0, actor, (byte) 1)) {
                                            actor.setState(actor.pickIdleState());
                                        } else if (actor.col() < hero.col()) {
                                            if (canMonsterRight(actor)) {
                                                actor.moveCol(1);
                                            }
                                        } else if (actor.col() > hero.col() && canMonsterLeft(actor)) {
                                            actor.moveCol(-1);
                                        }
                                    } else if (actor.col() > hero.col() + 2) {
                                        if (canMonsterLeft(actor)) {
                                            actor.moveCol(-1);
                                        }
                                    } else if (actor.col() < hero.col() - 2) {
                                        if (canMonsterRight(actor)) {
                                            actor.moveCol(1);
                                        }
                                    } else {
                                        actor.setState(defaultAction);
                                    }
                                    tryStrike(actor);
                                    break;
                                // State 28 lines up rows with the hero, then keeps at least 3
                                // columns from either window edge, and picks an attack state only
                                // when inside both limits.
                                case 28:
                                    if (actor.row() >= hero.row() + 3) {
                                        if (canMonsterUp(actor)) {
                                            actor.moveRow(-1);
                                        }
                                    } else if (actor.row() <= hero.row() - 3) {
                                        if (canMonsterDown(actor)) {
                                            actor.moveRow(1);
                                        }
                                    } else if (actor.col() >= (viewOffset[0] + halfViewW) - 3) {
                                        actor.moveCol(-1);
                                    } else if (actor.col() <= (viewOffset[0] - halfViewW) + 3) {
                                        actor.moveCol(1);
                                    } else {
                                        actor.setState(actor.pickAttackState());
                                    }
                                    tryStrike(actor);
                                    break;
                                // State 29 first steers the enemy away from the window's edges.
                                // With energy 2 or more it then chases the hero's column and goes
                                // to state 0 on contact; with less it only keeps clear of the
                                // edges.
                                case 29:
                                    if (actor.row() >= viewOffset[1] - 3) {
                                        if (canMonsterUp(actor)) {
                                            actor.moveRow(-1);
                                        }
                                    } else if (actor.row() <= ((viewOffset[1] + 3) - viewRows) && canMonsterDown(actor)) {
                                        actor.moveRow(1);
                                    }
                                    if (actor.col() <= (viewOffset[0] - halfViewW) + 3) {
                                        if (canMonsterRight(actor)) {
                                            actor.moveCol(1);
                                        }
                                    } else if (actor.col() >= (viewOffset[0] + halfViewW) - 3 && canMonsterLeft(actor)) {
                                        actor.moveCol(-1);
                                    }
                                    if (actor.energy() >= 2) {
                                        if (hero.energy() > 0 && overlaps(hero, (byte) 0, actor, (byte) 1)) {
                                            actor.setState((byte) 0);
                                        } else if (actor.col() < hero.col()) {
                                            if (canMonsterRight(actor)) {
                                                actor.moveCol(1);
                                            }
                                        } else if (actor.col() > hero.col() && canMonsterLeft(actor)) {
                                            actor.moveCol(-1);
                                        }
                                    } else {
                                        if (actor.col() >= (viewOffset[0] + halfViewW) - 2) {
                                            if (canMonsterLeft(actor)) {
                                                actor.moveCol(-1);
                                            }
                                        } else if (actor.col() <= (viewOffset[0] - halfViewW) + 2 && canMonsterRight(actor)) {
                                            actor.moveCol(1);
                                        }
                                        if (actor.row() >= viewOffset[1] - 1) {
                                            if (canMonsterUp(actor)) {
                                                actor.moveRow(-1);
                                            }
                                        } else if (actor.row() <= (viewOffset[1] - viewRows) + 2 && canMonsterDown(actor)) {
                                            actor.moveRow(1);
                                        }
                                    }
                                    tryStrike(actor);
                                    break;
                                // State 30 settles a hit taken in state 21: hp 0 or less leads to
                                // state 4, otherwise the enemy goes back to state 0.
                                case 30:
                                    Effect effect = (Effect) effects.elementAt(i);
                                    if (actor.hp() <= 0) {
                                        actor.setState((byte) 4);
                                        break;
                                    }
                                    actor.setState((byte) 0);
                                    break;
                                // States 33 and 35 hurt on contact. The test is like state 2's,
                                // but rows may differ by up to 3 half rows, the hero goes to state
                                // 13, and the bar shows this enemy.
                                case 33:
                                case 35:
                                    switch (hero.action) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 16:
                                        case 18:
                                        case 19:
                                        case 20:
                                            if (actor.row() - hero.row() <= 3 && actor.row() - hero.row() >= -3 && actor.energy() > 1 && hero.energy() > 0 && overlaps(hero, (byte) 0, actor, (byte) 1)) {
                                                hero.setState((byte) 13);
                                                setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                                                hero.takeDamage(actor.damage());
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (actor.mode() == 5) {
                                actor.setEnergy(0);
                            }
                        }
                        // Hero states 25, 26 and 27 hit every active mode 0 enemy at once, with no
                        // row or box test, whenever hero.canAttack() allows. They deal 70, 25 and
                        // 60 damage and send the enemy to states 21, 5 and 6.
                        switch (hero.action) {
                            case 25:
                                if (hero.canAttack()) {
                                    actor.setState((byte) 21);
                                    actor.takeDamage(70);
                                }
                                break;
                            case 26:
                                if (hero.canAttack()) {
                                    actor.setState((byte) 5);
                                    actor.takeDamage(25);
                                }
                                break;
                            case 27:
                                if (hero.canAttack()) {
                                    actor.setState((byte) 6);
                                    actor.takeDamage(60);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 2:
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 3:
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 4:
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 5:
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 6:
                        // Mode 6: touching the hero, with body boxes overlapping and both energies
                        // above 0, adds a release, which the enemy spends at once. Without a
                        // release the enemy counts as blocked.
                        if (hero.energy() > 0 && actor.energy() > 0 && overlaps(hero, (byte) 0, actor, (byte) 0)) {
                            mode6Releases++;
                        }
                        if (mode6Releases > 0) {
                            mode6Releases--;
                            actor.setEnergy(2);
                        } else {
                            blockedMode6++;
                        }
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    case 7:
                        // Each release that opcode -12 builds up frees one mode 7 monster.
                        if (mode7Releases > 0) {
                            mode7Releases--;
                            actor.setEnergy(2);
                        } else {
                            blockedMode7++;
                        }
                        pendingDraw.second = actor.row();
                        insertDrawEntry(0);
                        break;
                    default:
                        break;
                }
                // Enemy y snaps to whole rows, unlike the hero's. At row 7 with tileH 16, the
                // enemy's offset is (7 >> 1) * 16 = 48 plus 6, while the hero's is (7 * 16) >> 1 =
                // 56 plus 4.
                actor.setPosition((originX - (viewOffset[0] * map.tileW) + (actor.col() * map.tileW)), ((originY - ((viewOffset[1] * map.tileH) >> 1)) + ((actor.row() >> 1) * map.tileH)) + 6);
                // update() runs after the position is set, for every alive active enemy whatever
                // its mode.
                actor.update();
            }
        }
        // Visible props are queued at their half row. Hidden ones, which drawWorld hides on
        // contact, are removed, and i3-- revisits the index that now holds the next prop.
        for (int i3 = 0; i3 < props.size(); i3++) {
            Prop prop = (Prop) props.elementAt(i3);
            if (prop.visible) {
                pendingDraw = new IntTriple();
                pendingDraw.first = i3;
                pendingDraw.third = 2;
                pendingDraw.second = prop.tileY;
                insertDrawEntry(0);
            } else {
                props.removeElementAt(i3);
                i3--;
            }
        }
    }

    /**
     * Attaches the Effect stored at index i of effects to the enemy and shows the enemy's health
     * in the bar.
     */
    private void applyEffect(Enemy actor, int i, int i2) {
        ((Effect) effects.elementAt(i)).attach(actor);
        setBar(actor.barFrame(), actor.hp(), actor.barWidth());
    }

    /**
     * Tests the hero's current attack state against one enemy. Every attack needs the enemy within
     * 2 half rows, hero energy 2 or more, enemy energy 1 or more, and the hero's box 1 over the
     * enemy's box 0. A hit applies unless the enemy can both evade and attack, in which case it
     * goes to state 34. States 2, 7, 8 and 10 deal the hero's damage with state 3; states 11, 18,
     * 19 and 20 deal 4, 2, 3 and 1.5 times it with state 13.
     */
    private void tryStrike(Enemy actor) {
        switch (hero.action) {
            case 2:
            case 7:
            case 8:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 3);
                        actor.takeDamage(hero.damage());
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                return;
            // State 9 strikes nothing.
            case 9:
                return;
            case 10:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 3);
                        actor.takeDamage(hero.damage());
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
            case 11:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 13);
                        actor.takeDamage(hero.damage() << 2);
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
            case 18:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 13);
                        actor.takeDamage(hero.damage() << 1);
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
            case 19:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 13);
                        actor.takeDamage(hero.damage() * 3);
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
            case 20:
                if (actor.row() < hero.row() + 3 && actor.row() > hero.row() - 3 && hero.energy() >= 2 && actor.energy() >= 1 && overlaps(hero, (byte) 1, actor, (byte) 0)) {
                    if (!actor.canEvade() || !actor.canAttack()) {
                        actor.setState((byte) 13);
                        // Integer math: a damage of 7 becomes 105 / 10 = 10.
                        actor.takeDamage((hero.damage() * 15) / 10);
                    } else {
                        actor.setState((byte) 34);
                    }
                    setBar(actor.barFrame(), actor.hp(), actor.barWidth());
                    return;
                }
                return;
        }
    }

    /** Inserts {@link #pendingDraw} before the first entry with the same or a higher row. */
    private void insertDrawEntry(int i) {
        // buildDrawQueue adds the hero entry first, so the queue is never empty here; on an empty
        // queue the loop would not run and the entry would be lost. With queue rows [4, 10], a new
        // row 4 entry goes first and is painted before, so under, the hero, while a row 12 entry
        // reaches the last index and is appended.
        for (int i2 = 0; i2 < drawQueue.size(); i2++) {
            if (pendingDraw.second <= ((IntTriple) drawQueue.elementAt(i2)).second) {
                drawQueue.insertElementAt(pendingDraw, i2);
                return;
            } else if (i2 == drawQueue.size() - 1) {
                drawQueue.addElement(pendingDraw);
                return;
            }
        }
    }

    /**
     * Clears to white, then draws what screenState calls for. The world is drawn in every handled
     * state except loading (0) and help (12), and the menu state also advances the menu animation
     * and acts when a closing animation ends.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        switch (screenState) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                graphics.setColor(16174917);
                // The loading bar grows one pixel per loading call: it is 29 + stateTimer wide, so
                // 49 at step 20 and 78 just before the last step.
                graphics.fillRect(0x7a, 0x99, stateTimer + 0x1d, 4);
                if (loadAnim != null) {
                    loadAnim.nextFrame();
                    loadAnim.draw(graphics);
                    return;
                }
                return;
            case 2:
                drawWorld(graphics);
                return;
            case 4:
                drawWorld(graphics);
                // Choices 0 to 4 only select their animation. For 5 to 9 the animation plays to
                // its last frame; then 5, 6 and 7 resume play, 8 opens help and 9 the main menu,
                // and each hides the sprite and subtracts 5.
                switch (menuChoice) {
                    case 0:
                        if (menuAnim.getAnimation() != 0) {
                            menuAnim.setAnimation((byte) 0);
                            break;
                        }
                        break;
                    case 1:
                        if (menuAnim.getAnimation() != 1) {
                            menuAnim.setAnimation((byte) 1);
                            break;
                        }
                        break;
                    case 2:
                        if (menuAnim.getAnimation() != 2) {
                            menuAnim.setAnimation((byte) 2);
                            break;
                        }
                        break;
                    case 3:
                        if (menuAnim.getAnimation() != 3) {
                            menuAnim.setAnimation((byte) 3);
                            break;
                        }
                        break;
                    case 4:
                        if (menuAnim.getAnimation() != 4) {
                            menuAnim.setAnimation((byte) 4);
                            break;
                        }
                        break;
                    case 5:
                        if (menuAnim.getAnimation() != 5) {
                            menuAnim.setAnimation((byte) 5);
                            break;
                        } else if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                            if (screenState != 2) {
                                screenState = 2;
                            }
                            menuAnim.setVisible(false);
                            menuChoice -= 5;
                            break;
                        }
                        break;
                    case 6:
                        if (menuAnim.getAnimation() != 6) {
                            menuAnim.setAnimation((byte) 6);
                            break;
                        } else if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                            if (screenState != 2) {
                                screenState = 2;
                            }
                            menuAnim.setVisible(false);
                            menuChoice -= 5;
                            break;
                        }
                        break;
                    case 7:
                        if (menuAnim.getAnimation() != 7) {
                            menuAnim.setAnimation((byte) 7);
                            break;
                        } else if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                            if (screenState != 2) {
                                screenState = 2;
                            }
                            menuAnim.setVisible(false);
                            menuChoice -= 5;
                            break;
                        }
                        break;
                    case 8:
                        if (menuAnim.getAnimation() != 8) {
                            menuAnim.setAnimation((byte) 8);
                            break;
                        } else if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                            if (screenState != 12) {
                                screenState = 12;
                            }
                            menuAnim.setVisible(false);
                            menuChoice -= 5;
                            break;
                        }
                        break;
                    case 9:
                        if (menuAnim.getAnimation() != 9) {
                            menuAnim.setAnimation((byte) 9);
                            break;
                        } else if (menuAnim.getFrame() == menuAnim.getFrameCount() - 1) {
                            menuAnim.setVisible(false);
                            menuChoice -= 5;
                            game.current = game.createMenu();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // The sprite advances one frame on every paint in state 4 and is drawn only while
                // visible.
                if (menuAnim != null) {
                    menuAnim.nextFrame();
                    if (menuAnim.visible) {
                        menuAnim.draw(graphics);
                        return;
                    }
                    return;
                }
                return;
            // Pause: the world stays underneath, with a black band from y 80 to y 140 holding the
            // message.
            case 5:
                drawWorld(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0x50, Screen.screenWidth, 0x3c);
                graphics.setColor(0xffffff);
                graphics.drawString("暂停 右软键返回", 10, 0x6e, 0);
                return;
            case 6:
                drawWorld(graphics);
                // Lost screen: the title is centred on x 160, with the continue image at the left
                // and the back image at the right, both at y 180.
                graphics.drawImage(lostImage, 0xa0 - (lostImage.getWidth() / 2), 60, 0);
                graphics.drawImage(continueImage, 5, 180, 0);
                graphics.drawImage(backImage, (Screen.screenWidth - backImage.getWidth()) - 5, 180, 0);
                return;
            case 7:
                drawWorld(graphics);
                drawTopBar(graphics);
                return;
            case 8:
                drawWorld(graphics);
                drawTopBar(graphics);
                return;
            case 9:
                drawWorld(graphics);
                // The letterbox is drawn from stateTimer, so it closes while state 9 counts up and
                // opens while state 10 counts down.
                drawLetterbox(graphics);
                return;
            case 10:
                drawWorld(graphics);
                drawLetterbox(graphics);
                return;
            case 11:
                drawWorld(graphics);
                return;
            case 12:
                // Help screen: black background, the canvas's help text, and the back label at the
                // right.
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                game.drawHelp(graphics);
                graphics.setColor(0xffffff);
                graphics.drawString("返回", 0x118, 0xd2, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Two black bands from stateTimer: the top one is 16 * stateTimer high, and the bottom one
     * starts at y 200 - 16 * stateTimer and is 16 * stateTimer + 40 high. At 0 only the 40-pixel
     * strip at y 200 shows; at 5 the bands cover y 0 to 80 and everything from y 120 down.
     */
    private void drawLetterbox(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, stateTimer << 4);
        graphics.fillRect(0, 0xc8 - (stateTimer << 4), Screen.screenWidth, (stateTimer << 4) + 0x28);
    }

    /**
     * A black band 10 pixels tall per count of stateTimer, so 50 pixels at 5.
     */
    private void drawTopBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, stateTimer * 10);
    }

    /**
     * Paints one play frame: both tile layers, the flash, each queue entry in row order with
     * bullet and pickup collisions, the cleared message, the enemy bar, the removal of one dead
     * enemy and the HUD. It reads the indices stored by buildDrawQueue, so update() must have run
     * since monsters or props last changed.
     */
    private void drawWorld(Graphics graphics) {
        drawTiles(graphics, (byte) 0);
        drawTiles(graphics, (byte) 1);
        // drawTiles leaves a one-tile clip behind, so the full-screen clip is restored first.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // The flash blacks out only the tiles; the sprites are drawn after it.
        if (flashFrames > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            flashFrames--;
        }
        for (int i = 0; i < drawQueue.size(); i++) {
            // With only the hero's entry in the queue, the hero is drawn directly.
            if (drawQueue.size() < 2) {
                hero.draw(graphics);
            } else if (((IntTriple) drawQueue.elementAt(i)).third == 3) {
                hero.draw(graphics);
                graphics.setColor(0xff00);
            } else if (((IntTriple) drawQueue.elementAt(i)).third == 0) {
                // Enemy entries draw the enemy and then the Effect at the same index.
                Enemy actor = (Enemy) monsters.elementAt(((IntTriple) drawQueue.elementAt(i)).first);
                if (actor.isAlive()) {
                    actor.draw(graphics);
                    ((Effect) effects.elementAt(((IntTriple) drawQueue.elementAt(i)).first)).draw(graphics);
                }
            } else if (((IntTriple) drawQueue.elementAt(i)).third == 1) {
                // Bullets are positioned like enemies, snapped to whole rows. The hit test runs
                // only within 2 half rows of the hero and while both have energy; a hit sends
                // event 1 to the bullet, knocks the hero into state 3 and deals the shooter's
                // damage.
                Enemy shooter = (Enemy) monsters.elementAt(((IntTriple) drawQueue.elementAt(i)).first);
                shooter.bullet().setPosition((originX - (viewOffset[0] * map.tileW) + (shooter.bullet().col() * map.tileW)), ((originY - ((viewOffset[1] * map.tileH) >> 1)) + ((shooter.bullet().row() >> 1) * map.tileH)) + 6);
                // The bullet's frame is refreshed before the hit test and again after its update.
                shooter.bullet().updateSprite();
                if (shooter.bullet().row() > hero.row() - 3 && shooter.bullet().row() < hero.row() + 3 && hero.energy() > 0 && shooter.bullet().energy() > 0) {
                    Sprite heroSprite = hero;
                    boolean hit;
                    // Same box test as overlaps(). Transform 2 mirrors a sprite's box around
                    // screenX.
                    if (heroSprite.transform() == 2) {
                        if (shooter.bullet().transform() == 2) {
                            hit = !(2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0) + heroSprite.boxW(0) < 2 * shooter.bullet().screenX() - shooter.bullet().boxX(0) - shooter.bullet().boxW(0))
                                    && !(2 * shooter.bullet().screenX() - shooter.bullet().boxX(0) - shooter.bullet().boxW(0) + shooter.bullet().boxW(0) < 2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0))
                                    && !(heroSprite.boxY(0) + heroSprite.boxH(0) < shooter.bullet().boxY(0))
                                    && !(shooter.bullet().boxY(0) + shooter.bullet().boxH(0) < heroSprite.boxY(0));
                        } else {
                            hit = !(2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0) + heroSprite.boxW(0) < shooter.bullet().boxX(0))
                                    && !(shooter.bullet().boxX(0) + shooter.bullet().boxW(0) < 2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0))
                                    && !(heroSprite.boxY(0) + heroSprite.boxH(0) < shooter.bullet().boxY(0))
                                    && !(shooter.bullet().boxY(0) + shooter.bullet().boxH(0) < heroSprite.boxY(0));
                        }
                    } else if (shooter.bullet().transform() == 2) {
                        hit = !(heroSprite.boxX(0) + heroSprite.boxW(0) < 2 * shooter.bullet().screenX() - shooter.bullet().boxX(0) - shooter.bullet().boxW(0))
                                && !(2 * shooter.bullet().screenX() - shooter.bullet().boxX(0) - shooter.bullet().boxW(0) + shooter.bullet().boxW(0) < heroSprite.boxX(0))
                                && !(heroSprite.boxY(0) + heroSprite.boxH(0) < shooter.bullet().boxY(0))
                                && !(shooter.bullet().boxY(0) + shooter.bullet().boxH(0) < heroSprite.boxY(0));
                    } else {
                        hit = !(heroSprite.boxX(0) + heroSprite.boxW(0) < shooter.bullet().boxX(0))
                                && !(shooter.bullet().boxX(0) + shooter.bullet().boxW(0) < heroSprite.boxX(0))
                                && !(heroSprite.boxY(0) + heroSprite.boxH(0) < shooter.bullet().boxY(0))
                                && !(shooter.bullet().boxY(0) + shooter.bullet().boxH(0) < heroSprite.boxY(0));
                    }
                    if (hit) {
                        shooter.bullet().onEvent(1);
                        hero.setState((byte) 3);
                        hero.takeDamage(shooter.damage());
                    }
                }
                shooter.bullet().update();
                shooter.bullet().updateSprite();
                shooter.bullet().draw(graphics);
            } else if (((IntTriple) drawQueue.elementAt(i)).third == 2) {
                Prop prop = (Prop) props.elementAt(((IntTriple) drawQueue.elementAt(i)).first);
                // Props are repositioned on every paint from tileX and tileY.
                prop.setPosition((originX - (viewOffset[0] * map.tileW) + (prop.tileX * map.tileW)), ((originY - ((viewOffset[1] * map.tileH) >> 1)) + ((prop.tileY >> 1) * map.tileH)) + 6);
                // A pickup needs the prop within 1 half row of the hero and energy 1 or more on
                // both. On contact the prop is hidden and pushes the hero by its pushX and pushY.
                if (prop.visible && prop.tileY < hero.row() + 2 && prop.tileY > hero.row() - 2 && hero.energy() >= 1 && prop.energy() >= 1) {
                    Sprite heroSprite = hero;
                    Sprite propSprite = prop;
                    boolean touching;
                    if (heroSprite.transform() == 2) {
                        if (propSprite.transform() == 2) {
                            touching = !(2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0) + heroSprite.boxW(0) < 2 * propSprite.screenX() - propSprite.boxX(0) - propSprite.boxW(0))
                                    && !(2 * propSprite.screenX() - propSprite.boxX(0) - propSprite.boxW(0) + propSprite.boxW(0) < 2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0))
                                    && !(heroSprite.boxY(0) + heroSprite.boxH(0) < propSprite.boxY(0))
                                    && !(propSprite.boxY(0) + propSprite.boxH(0) < heroSprite.boxY(0));
                        } else {
                            touching = !(2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0) + heroSprite.boxW(0) < propSprite.boxX(0))
                                    && !(propSprite.boxX(0) + propSprite.boxW(0) < 2 * heroSprite.screenX() - heroSprite.boxX(0) - heroSprite.boxW(0))
                                    && !(heroSprite.boxY(0) + heroSprite.boxH(0) < propSprite.boxY(0))
                                    && !(propSprite.boxY(0) + propSprite.boxH(0) < heroSprite.boxY(0));
                        }
                    } else if (propSprite.transform() == 2) {
                        touching = !(heroSprite.boxX(0) + heroSprite.boxW(0) < 2 * propSprite.screenX() - propSprite.boxX(0) - propSprite.boxW(0))
                                && !(2 * propSprite.screenX() - propSprite.boxX(0) - propSprite.boxW(0) + propSprite.boxW(0) < heroSprite.boxX(0))
                                && !(heroSprite.boxY(0) + heroSprite.boxH(0) < propSprite.boxY(0))
                                && !(propSprite.boxY(0) + propSprite.boxH(0) < heroSprite.boxY(0));
                    } else {
                        touching = !(heroSprite.boxX(0) + heroSprite.boxW(0) < propSprite.boxX(0))
                                && !(propSprite.boxX(0) + propSprite.boxW(0) < heroSprite.boxX(0))
                                && !(heroSprite.boxY(0) + heroSprite.boxH(0) < propSprite.boxY(0))
                                && !(propSprite.boxY(0) + propSprite.boxH(0) < heroSprite.boxY(0));
                    }
                    if (touching) {
                        prop.visible = false;
                        hero.pushX(prop.pushX);
                        hero.pushY(prop.pushY);
                    }
                }
                // Props advance one animation frame per paint.
                prop.nextFrame();
                prop.draw(graphics);
            }
            // The cleared band is painted after each entry, so after the last one it sits over
            // every sprite.
            if (screenState == 11) {
                graphics.setColor(0);
                graphics.fillRect(0, 0x3c, Screen.screenWidth, 0x3c);
                graphics.setColor(0xffffff);
                graphics.drawString("已通关", 20, 0x3f, 0);
                graphics.drawString("按任意键返回主菜单", 20, 0x5d, 0);
            }
        }
        // Enemy bar in three styles by barValue. Above 440, and from 221 to 440, a full 220-pixel
        // track is drawn and barValue % 220 is filled over it in that style's colours, so 500
        // fills 60, 300 fills 80 and exactly 440 fills 0. From 1 to 220 the frame is barWidth + 2
        // wide, the track barWidth, and the fill barValue pixels.
        if (barValue > 0x1b8) {
            // The 16-by-16 clip shows one icon from headImage.
            graphics.setClip(1, 1, 0x10, 0x10);
            graphics.drawImage(headImage, 1 - (0x10 * barFrame), 1, 0);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.setColor(7460763);
            graphics.fillRect(18, 1, barWidth, 8);
            graphics.setColor(1844232);
            graphics.fillRect(18, 2, barWidth, 6);
            graphics.setColor(4934938);
            graphics.fillRect(19, 3, 0xdc, 4);
            graphics.setColor(9229892);
            graphics.fillRect(19, 3, barValue % 0xdc, 4);
        } else if (barValue > 0xdc) {
            graphics.setClip(1, 1, 0x10, 0x10);
            graphics.drawImage(headImage, 1 - (0x10 * barFrame), 1, 0);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.setColor(7460763);
            graphics.fillRect(18, 1, barWidth, 8);
            graphics.setColor(1844232);
            graphics.fillRect(18, 2, barWidth, 6);
            graphics.setColor(7026213);
            graphics.fillRect(19, 3, 0xdc, 4);
            graphics.setColor(215064878);
            graphics.fillRect(19, 3, barValue % 0xdc, 4);
        } else {
            if (barValue > 0) {
                graphics.setClip(1, 1, 0x10, 0x10);
                graphics.drawImage(headImage, 1 - (0x10 * barFrame), 1, 0);
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                graphics.setColor(7460763);
                graphics.fillRect(18, 1, barWidth + 2, 8);
                graphics.setColor(1844232);
                graphics.fillRect(18, 2, barWidth + 2, 6);
                graphics.setColor(6881292);
                graphics.fillRect(19, 3, barWidth, 4);
                graphics.setColor(16718619);
                graphics.fillRect(19, 3, barValue, 4);
            }
        }
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // Removes at most one dead enemy per paint, the highest-indexed one, after drawing so that
        // this paint's queue indices stay valid.
        for (int i2 = monsters.size() - 1; i2 >= 0; i2--) {
            if (!((Enemy) monsters.elementAt(i2)).isAlive()) {
                monsters.removeElementAt(i2);
                break;
            }
        }
        // HUD: a band 40 pixels tall at y 280 and the face image in the bottom-left corner.
        graphics.setColor(14946350);
        graphics.fillRect(0, 0x118, Screen.screenWidth, 0x28);
        graphics.drawImage(faceImage, 0, Screen.screenHeight - faceImage.getHeight(), 0);
        int heroHp = hero.hp();
        // Hero health bar: the clip width is hp * 258 / 100 in fixed point, so hp 100 shows the
        // full 258 pixels and hp 50 shows (51200 * 258 / 100) >> 10 = 129.
        graphics.setClip(0x3e, 0xe9, ((heroHp << 10) * 258) / 0x64 >> 10, 6);
        graphics.setColor(9371619);
        graphics.fillRect(0x3e, 0xe9, 258, 6);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Draws one tile layer of the visible part of the map.
     */
    private void drawTiles(Graphics graphics, byte layer) {
        // drawTiles runs twice per paint, so blinkTimer drops twice per frame. It cycles through
        // 21 values, from 20 down to 0; an animated tile shows its first frame at 11 to 20 and its
        // second at 0 to 10.
        if (blinkTimer == 0) {
            blinkTimer = 0x14;
        } else {
            blinkTimer--;
        }
        // The camera's row is the one under the window, in whole rows, so its half-row value is
        // halved.
        int bottomRow = viewOffset[1] >> 1;
        // Rows run from bottomRow - viewRows to bottomRow - 1, and columns from viewOffset[0] -
        // halfViewW to viewOffset[0] + halfViewW - 1. With camera {12, 28}, viewRows 14 and
        // halfViewW 12, that is rows 0 to 13 and columns 0 to 23.
        for (int row = bottomRow - viewRows; row < (viewRows + bottomRow) - viewRows; row++) {
            for (int col = viewOffset[0] - halfViewW; col < halfViewW + viewOffset[0]; col++) {
                if (map.layers[layer][col][row] >= 0) {
                    int tile = map.layers[layer][col][row];
                    // Clipping to the cell lets the whole tileset be drawn offset so that only the
                    // wanted tile shows.
                    graphics.setClip(originX - (viewOffset[0] * map.tileW) + (col * map.tileW), originY - ((viewOffset[1] * map.tileH) >> 1) + (row * map.tileH), map.tileW, map.tileH);
                    if (tile > 1000) {
                        // animated tile: alternates between the two frames listed for it
                        for (int i5 = 0; i5 < map.animTiles.length; i5++) {
                            if (tile == map.animTiles[i5][3]) {
                                if (blinkTimer > 10) {
                                    graphics.drawImage(tileset, (originX - (viewOffset[0] * map.tileW) + (col * map.tileW)) - ((map.animTiles[i5][1] % (tileset.getWidth() / map.tileW)) * map.tileW), (originY - ((viewOffset[1] * map.tileH) >> 1) + (row * map.tileH)) - ((map.animTiles[i5][1] / (tileset.getWidth() / map.tileW)) * map.tileH), 0);
                                } else {
                                    graphics.drawImage(tileset, (originX - (viewOffset[0] * map.tileW) + (col * map.tileW)) - ((map.animTiles[i5][2] % (tileset.getWidth() / map.tileW)) * map.tileW), (originY - ((viewOffset[1] * map.tileH) >> 1) + (row * map.tileH)) - ((map.animTiles[i5][2] / (tileset.getWidth() / map.tileW)) * map.tileH), 0);
                                }
                            }
                        }
                        continue;
                    }
                    if (tile > -1) {
                        // Converts a tile index into a tileset position. With a 128-pixel-wide
                        // tileset and 16-pixel tiles there are 8 tiles per row, so tile 19 is
                        // column 3, row 2, and the image is drawn 48 pixels left of and 32 pixels
                        // above the cell.
                        graphics.drawImage(tileset, (originX - (viewOffset[0] * map.tileW) + (col * map.tileW)) - ((tile % (tileset.getWidth() / map.tileW)) * map.tileW), (originY - ((viewOffset[1] * map.tileH) >> 1) + (row * map.tileH)) - ((tile / (tileset.getWidth() / map.tileW)) * map.tileH), 0);
                    }
                }
            }
        }
    }

    /**
     * Moves right (dir > 0) or left (dir < 0). Away from the map ends, the hero stays on the
     * camera column and the camera moves. Near the ends, only the hero moves. While the lock is on,
     * the camera stays between scrollLimit - scrollMargin and scrollLimit.
     */
    public final void scroll(int dir) {
        if (scrollLocked) {
            if (dir < 0) {
                // Locked, moving left: once the camera is scrollMargin columns left of the limit,
                // for example at 30 with limit 40 and margin 10, only the hero moves, down to
                // column 2.
                if (viewOffset[0] <= scrollLimit - scrollMargin) {
                    if (hero.col() > 2 && canMoveLeft()) {
                        hero.moveCol(-1);
                    }
                } else if (viewOffset[0] > halfViewW + 2) {
                    if (canMoveLeft()) {
                        // A hero right of the camera column walks back to it first; otherwise the
                        // camera moves and the hero is pinned to the camera column.
                        if (hero.col() > viewOffset[0]) {
                            hero.moveCol(-1);
                        } else {
                            viewOffset[0]--;
                            hero.setCol(viewOffset[0]);
                        }
                    }
                } else if (hero.col() > 2 && canMoveLeft()) {
                    hero.moveCol(-1);
                }
            } else if (dir > 0) {
                // Locked, moving right: below the limit this works as when unlocked. At the limit
                // the hero may walk on alone until it is halfViewW - 2 columns right of the
                // camera, so 10 with halfViewW 12.
                if (viewOffset[0] < scrollLimit) {
                    if (viewOffset[0] < map.layers[2].length - 3) {
                        if (viewOffset[0] < (map.layers[2].length - halfViewW) - 3) {
                            if (canMoveRight()) {
                                if (hero.col() < viewOffset[0]) {
                                    hero.moveCol(1);
                                } else {
                                    viewOffset[0]++;
                                    hero.setCol(viewOffset[0]);
                                }
                            }
                        } else if (canMoveRight()) {
                            hero.moveCol(1);
                        }
                    }
                } else if (hero.col() - viewOffset[0] < halfViewW - 2) {
                    if (canMoveRight()) {
                        hero.moveCol(1);
                    }
                }
            }
        } else if (dir < 0) {
            // Unlocked, moving left: near the left end, with the camera at or below halfViewW + 2,
            // only the hero moves, down to column 2, which canMoveLeft enforces.
            if (viewOffset[0] <= halfViewW + 2) {
                if (hero.col() > 1 && canMoveLeft()) {
                    hero.moveCol(-1);
                }
            } else if (canMoveLeft()) {
                if (hero.col() > viewOffset[0]) {
                    hero.moveCol(-1);
                } else {
                    viewOffset[0]--;
                    hero.setCol(viewOffset[0]);
                }
            }
        } else if (dir > 0) {
            // Unlocked, moving right: the camera follows until column length - halfViewW - 3,
            // which is 85 for a 100-column map with halfViewW 12; after that only the hero moves.
            if (viewOffset[0] < map.layers[2].length - 3) {
                if (viewOffset[0] < (map.layers[2].length - halfViewW) - 3) {
                    if (canMoveRight()) {
                        if (hero.col() < viewOffset[0]) {
                            hero.moveCol(1);
                        } else {
                            viewOffset[0]++;
                            hero.setCol(viewOffset[0]);
                        }
                    }
                } else if (canMoveRight()) {
                    hero.moveCol(1);
                }
            }
        }
    }

    private boolean canMoveRight() {
        // The hero spans columns col - 1 and col. Moving right tests column col + 1 on its row,
        // moving left tests col - 2, and vertical moves test both of its columns on the next row;
        // rows are halved from half rows to tile rows.
        return hero.col() + 1 < map.layers[0].length && map.layers[2][hero.col() + 1][hero.row() >> 1] < solidThreshold;
    }

    private boolean canMoveLeft() {
        // Also needs col above 2, so the hero never walks below column 2.
        return hero.col() > 2 && map.layers[2][hero.col() - 2][hero.row() >> 1] < solidThreshold;
    }

    private boolean canMoveDown() {
        // Also needs the hero's tile row below height - 2, so it never moves past height - 2.
        return (hero.row() >> 1) < map.layers[0][0].length - 2 && map.layers[2][hero.col() - 1][(hero.row() >> 1) + 1] < solidThreshold && map.layers[2][hero.col()][(hero.row() >> 1) + 1] < solidThreshold;
    }

    private boolean canMoveUp() {
        // Also needs the hero's tile row above 1, so it never moves above row 1.
        return (hero.row() >> 1) > 1 && map.layers[2][hero.col() - 1][(hero.row() >> 1) - 1] < solidThreshold && map.layers[2][hero.col()][(hero.row() >> 1) - 1] < solidThreshold;
    }

    public final boolean canMonsterRight(Enemy actor) {
        // Enemies use the hero's footprint but keep one more column of margin on each side and one
        // more row at the top.
        return actor.col() + 2 < map.layers[0].length && map.layers[2][actor.col() + 1][actor.row() >> 1] < solidThreshold;
    }

    public final boolean canMonsterLeft(Enemy actor) {
        return actor.col() > 3 && map.layers[2][actor.col() - 2][actor.row() >> 1] < solidThreshold;
    }

    public final boolean canMonsterDown(Enemy actor) {
        return (actor.row() >> 1) < map.layers[0][0].length - 2 && map.layers[2][actor.col() - 1][(actor.row() >> 1) + 1] < solidThreshold && map.layers[2][actor.col()][(actor.row() >> 1) + 1] < solidThreshold;
    }

    public final boolean canMonsterUp(Enemy actor) {
        return (actor.row() >> 1) > 2 && map.layers[2][actor.col() - 1][(actor.row() >> 1) - 1] < solidThreshold && map.layers[2][actor.col()][(actor.row() >> 1) - 1] < solidThreshold;
    }

    /**
     * Moves the hero one half row, up for dir < 0 and down for dir > 0. If the whole map height
     * fits in the window, only the hero moves. Otherwise the camera follows once the hero is half
     * a window above the camera row: with viewRows 14, the hero walks alone while fewer than 7
     * tile rows above it, and from there each step also shifts the camera one half row, keeping
     * the gap.
     */
    public final void moveVertically(int dir) {
        if (viewRows >= map.layers[0][0].length) {
            if (dir < 0) {
                if (canMoveUp()) {
                    hero.moveRow(-1);
                }
            } else if (dir > 0 && canMoveDown()) {
                hero.moveRow(1);
            }
        } else if (dir < 0) {
            // At the top, with the camera row at viewRows, only the hero moves up.
            if ((viewOffset[1] >> 1) <= viewRows) {
                if (canMoveUp()) {
                    hero.moveRow(-1);
                }
            } else if (canMoveUp()) {
                if ((hero.row() >> 1) - (viewOffset[1] >> 1) > (-(viewRows >> 1))) {
                    hero.moveRow(-1);
                } else {
                    shiftViewY(-1);
                    hero.moveRow(-1);
                }
            }
        } else if (dir > 0) {
            // shiftViewY decides whether the camera can follow; it stops at the last map row while
            // the hero keeps moving.
            if ((viewOffset[1] >> 1) < map.layers[0][0].length) {
                if (canMoveDown()) {
                    if ((hero.row() >> 1) - (viewOffset[1] >> 1) < (-(viewRows >> 1))) {
                        hero.moveRow(1);
                    } else {
                        shiftViewY(1);
                        hero.moveRow(1);
                    }
                }
            } else if (canMoveDown() && (hero.row() >> 1) < (viewOffset[1] >> 1)) {
                hero.moveRow(1);
            }
        }
    }

    /**
     * Moves the camera one half row up or down, within the map.
     */
    private void shiftViewY(int dir) {
        // The camera row is kept between viewRows and the last map row.
        if (dir < 0) {
            if ((viewOffset[1] >> 1) > viewRows) {
                // Each call moves half a row, so two calls move the drawn window by one tile row.
                viewOffset[1]--;
            }
        } else if (dir > 0 && (viewOffset[1] >> 1) < map.layers[0][0].length - 1) {
            viewOffset[1]++;
        }
    }

    /** Box test between a box of the hero and a box of an enemy; transform 2 means mirrored. */
    private static boolean overlaps(Sprite hero, byte b, Enemy actor, byte b2) {
        // A mirrored box is reflected around screenX, so its left edge is 2 * screenX - boxX -
        // boxW. With screenX 100, boxX 104 and boxW 10 it spans 86 to 96 instead of 104 to 114.
        // Edges that only touch count as overlapping, since every test uses strict less-than;
        // callers pair box 1 of the striking side with box 0 of the other.
        if (hero.transform() == 2) {
            if (actor.transform() == 2) {
                if (((hero.screenX() * 2) - hero.boxX(b) - hero.boxW(b)) + hero.boxW(b) < (actor.screenX() * 2) - actor.boxX(b2) - actor.boxW(b2)) {
                    return false;
                }
                if ((actor.screenX() * 2) - actor.boxX(b2) - actor.boxW(b2) + actor.boxW(b2) < (hero.screenX() * 2) - hero.boxX(b) - hero.boxW(b)) {
                    return false;
                }
                if (hero.boxY(b) + hero.boxH(b) < actor.boxY(b2)) {
                    return false;
                }
                if (actor.boxY(b2) + actor.boxH(b2) < hero.boxY(b)) {
                    return false;
                }
                return true;
            }
            if (((hero.screenX() * 2) - hero.boxX(b) - hero.boxW(b)) + hero.boxW(b) < actor.boxX(b2)) {
                return false;
            }
            if (actor.boxX(b2) + actor.boxW(b2) < (hero.screenX() * 2) - hero.boxX(b) - hero.boxW(b)) {
                return false;
            }
            if (hero.boxY(b) + hero.boxH(b) < actor.boxY(b2)) {
                return false;
            }
            if (actor.boxY(b2) + actor.boxH(b2) < hero.boxY(b)) {
                return false;
            }
            return true;
        }
        if (actor.transform() == 2) {
            if (hero.boxX(b) + hero.boxW(b) < (actor.screenX() * 2) - actor.boxX(b2) - actor.boxW(b2)) {
                return false;
            }
            if ((actor.screenX() * 2) - actor.boxX(b2) - actor.boxW(b2) + actor.boxW(b2) < hero.boxX(b)) {
                return false;
            }
            if (hero.boxY(b) + hero.boxH(b) < actor.boxY(b2)) {
                return false;
            }
            if (actor.boxY(b2) + actor.boxH(b2) < hero.boxY(b)) {
                return false;
            }
            return true;
        }
        if (hero.boxX(b) + hero.boxW(b) < actor.boxX(b2)) {
            return false;
        }
        if (actor.boxX(b2) + actor.boxW(b2) < hero.boxX(b)) {
            return false;
        }
        if (hero.boxY(b) + hero.boxH(b) < actor.boxY(b2)) {
            return false;
        }
        if (actor.boxY(b2) + actor.boxH(b2) < hero.boxY(b)) {
            return false;
        }
        return true;
    }

    /**
     * Records the key in the held-key bitmask that update() reads for walking, then acts on the
     * press for the current screen. In play, presses count only while the hero's lockTimer() is 0,
     * and each link in the attack chain needs the expected state with its animation already
     * started: 0x40000 from idle gives 2, then 7, then 8; from 8, 0x20 gives 9, 0x40000 gives 18
     * and 0x40 gives 19; 0x40000 from 9 gives 10, and 0x40 from 10 gives 11.
     */
    public final void keyPressed(int keyCode) {
        int keyMask = keyCodeToMask(keyCode);
        state |= keyMask;
        switch (screenState) {
            case 0:
                return;
            case 1:
                // Screen state 1 takes only the menu and pause keys.
                if (keyMask == 0x800 && screenState != 4) {
                    screenState = 4;
                }
                if (keyMask == 0x1000 && screenState != 5) {
                    screenState = 5;
                    return;
                }
                return;
            case 2:
                if (hero.lockTimer() == 0) {
                    switch (hero.action) {
                        case 0:
                            // In idle, direction keys set the movement that update() then carries
                            // out; 32 starts hero state 20 and 0x40000 starts state 2.
                            if (keyMask == 2) {
                                if (moveState[0] != 2) {
                                    moveState[0] = 2;
                                }
                            } else if (keyMask == 1) {
                                if (moveState[0] != 1) {
                                    moveState[0] = 1;
                                }
                            } else if (keyMask == 8) {
                                if (hero.facingLeft) {
                                    hero.facingLeft = false;
                                } else if (moveState[1] != 1) {
                                    moveState[1] = 1;
                                }
                            } else if (keyMask == 4) {
                                if (!hero.facingLeft) {
                                    hero.facingLeft = true;
                                } else if (moveState[1] != 2) {
                                    moveState[1] = 2;
                                }
                            } else if (keyMask == 32) {
                                hero.setState((byte) 0x14);
                            } else if (keyMask == 0x40000 && hero.action != 2) {
                                hero.setState((byte) 2);
                            }
                            break;
                        case 2:
                            if (keyMask == 0x40000 && hero.action == 2) {
                                hero.setState((byte) 7);
                            }
                            break;
                        case 7:
                            if (keyMask == 0x40000 && hero.action == 7 && hero.getAnimation() == 7) {
                                hero.setState((byte) 8);
                            }
                            break;
                        case 8:
                            if (keyMask == 0x20) {
                                if (hero.action == 8 && hero.getAnimation() == 8) {
                                    hero.setState((byte) 9);
                                }
                            } else if (keyMask == 0x40000) {
                                if (hero.action == 8 && hero.getAnimation() == 8) {
                                    hero.setState((byte) 18);
                                }
                            } else if (keyMask == 0x40 && hero.action == 8 && hero.getAnimation() == 8) {
                                hero.setState((byte) 19);
                            }
                            break;
                        case 9:
                            if (keyMask == 0x40000 && hero.action == 9 && hero.getAnimation() == 9) {
                                hero.setState((byte) 10);
                            }
                            break;
                        case 10:
                            if (keyMask == 0x40 && hero.action == 10 && hero.getAnimation() == 10) {
                                hero.setState((byte) 11);
                            }
                            break;
                        default:
                            break;
                    }
                    // 0x800 opens the menu and 0x1000 pauses, both only while the hero is free to
                    // act.
                    if (keyMask == 0x800 && screenState != 4) {
                        screenState = 4;
                    }
                    if (keyMask == 0x1000 && screenState != 5) {
                        screenState = 5;
                        return;
                    }
                }
                return;
            case 3:
                if (keyMask == 0x40000) {
                    // In state 3, each run of spawnGap attack presses steps one opcode of the
                    // script. Unlike in update(), each branch stops after a single opcode.
                    if (spawnCounter >= spawnGap) {
                        spawnCounter = 0;
                        int[] scriptTokens = script;
                        for (int i = scriptPos; i < scriptTokens.length; i++) {
                            if (scriptTokens[i] == -1) {
                                setTrigger(scriptTokens[i + 1], scriptTokens[i + 2]);
                                scriptPos = i + 3;
                                break;
                            } else if (scriptTokens[i] == -2) {
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -3) {
                                // Takes the same 11 arguments as in update(), with the rows
                                // doubled into half rows.
                                spawnEnemy(scriptTokens[i + 1], scriptTokens[i + 2], scriptTokens[i + 3], scriptTokens[i + 4], scriptTokens[i + 5], scriptTokens[i + 6] << 1, scriptTokens[i + 7], scriptTokens[i + 8] << 1, scriptTokens[i + 9], scriptTokens[i + 10], scriptTokens[i + 11]);
                                scriptPos = i + 12;
                                break;
                            } else if (scriptTokens[i] == -4) {
                                setScrollLocked(true);
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -5) {
                                setScrollLocked(false);
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -6) {
                                setScrollLocked(true);
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -7) {
                                setScrollLocked(false);
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -9) {
                                dormantCount = scriptTokens[i + 1];
                                scriptPos = i + 2;
                                break;
                            } else if (scriptTokens[i] == -10) {
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -12) {
                                mode7Releases++;
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -13) {
                                addProp(scriptTokens[i + 1], scriptTokens[i + 2], scriptTokens[i + 3], scriptTokens[i + 4], scriptTokens[i + 5] << 1);
                                scriptPos = i + 6;
                                break;
                            } else if (scriptTokens[i] == -14) {
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -16) {
                                scriptPos = 0;
                                scriptFlag = 0;
                                if (screenState != 9) {
                                    screenState = 9;
                                }
                                break;
                            } else if (scriptTokens[i] == -17) {
                                // -17 sets the flash and, having no break, lets the same press run
                                // on to the values that follow.
                                flashFrames = scriptTokens[i + 1];
                                scriptPos = i + 1;
                            } else if (scriptTokens[i] == -18) {
                                if (screenState != 8) {
                                    screenState = 8;
                                }
                                scriptPos = i + 1;
                                break;
                            } else if (scriptTokens[i] == -20) {
                                // -20 shows the cleared screen and leaves scriptPos unchanged.
                                if (screenState != 11 && screenState != 11) {
                                    screenState = 11;
                                }
                                break;
                            }
                        }
                    } else {
                        spawnCounter++;
                    }
                } else if (keyMask == 0x800 && screenState != 4) {
                    screenState = 4;
                }
                if (keyMask == 0x1000 && screenState != 5) {
                    screenState = 5;
                    return;
                }
                return;
            case 4:
                // A menu of three entries. Keys 1 and 4 move up (0 to 2, 2 to 1, 1 to 0) and keys
                // 2 and 8 move down; 0x800 or 0x40000 picks resume, help or main menu, and 0x1000
                // resumes.
                switch (menuChoice) {
                    case 0:
                        switch (keyMask) {
                            case 1:
                            case 4:
                                menuChoice = 2;
                                return;
                            case 2:
                            case 8:
                                menuChoice++;
                                return;
                            case 0x800:
                            case 0x40000:
                                if (screenState != 2) {
                                    screenState = 2;
                                    return;
                                }
                                return;
                            case 0x1000:
                                screenState = 2;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        switch (keyMask) {
                            case 1:
                            case 4:
                                menuChoice = 0;
                                return;
                            case 2:
                            case 8:
                                menuChoice = 2;
                                return;
                            case 0x800:
                            case 0x40000:
                                screenState = 12;
                                return;
                            case 0x1000:
                                screenState = 2;
                                return;
                            default:
                                return;
                        }
                    case 2:
                        switch (keyMask) {
                            case 1:
                            case 4:
                                menuChoice = 1;
                                return;
                            case 2:
                            case 8:
                                menuChoice = 0;
                                return;
                            case 0x800:
                            case 0x40000:
                                game.current = game.createMenu();
                                return;
                            case 0x1000:
                                screenState = 2;
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 5:
                switch (keyMask) {
                    // Only 0x1000 leaves the pause screen.
                    case 0x1000:
                        if (screenState != 2) {
                            screenState = 2;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                switch (keyMask) {
                    case 0x800:
                    case 0x40000:
                        // Continue restores full health, unlocks and idles the hero, and restarts
                        // the same level from the start of its script; loadStage counts on from
                        // the current stateTimer.
                        hero.setHp(100);
                        hero.setLocked(false);
                        hero.setState((byte) 0);
                        hero.facingLeft = false;
                        scriptPos = 0;
                        loadStage(game.level);
                        if (screenState != 0) {
                            screenState = 0;
                            return;
                        }
                        return;
                    case 0x1000:
                        // 0x1000 on the lost screen goes to the main menu.
                        game.current = game.createMenu();
                        return;
                    default:
                        return;
                }
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                // Any key on the cleared screen returns to the main menu.
                switch (keyMask) {
                    case 0x800:
                    case 0x40000:
                        game.current = game.createMenu();
                        return;
                    default:
                        game.current = game.createMenu();
                        return;
                }
            case 12:
                switch (keyMask) {
                    case 1:
                    case 4:
                        // Help scrolls in steps of 20 between 0 and 140; 0x1000 returns to the
                        // menu and resets the scroll.
                        if (game.scrollY <= 0) {
                            return;
                        }
                        game.scrollY -= 20;
                        return;
                    case 2:
                    case 8:
                        if (game.scrollY >= 0x8c) {
                            return;
                        }
                        game.scrollY += 20;
                        return;
                    case 0x800:
                        return;
                    case 0x1000:
                        screenState = 4;
                        game.scrollY = 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void keyReleased(int keyCode) {
        // Clears the released key's bit but stops movement on both axes whatever the key.
        // Releasing up while holding right also stops the walk right, until the idle state sees
        // right held on its own again.
        state &= ~keyCodeToMask(keyCode);
        if (moveState[0] != 0) {
            moveState[0] = 0;
        }
        if (moveState[1] != 0) {
            moveState[1] = 0;
        }
    }

    public final void onStop() {
        // Stops all movement and clears the whole held-key bitmask.
        keyReleased(0);
        state = 0;
    }
}
