/*
 * Drives the title menu and its side pages: keyPressed records the pressed key bit in state, then
 * acts according to screen (0 menu, 1 and 2 scrolling pages, 3 contact text), while keyReleased
 * clears that bit. The constructor reads one flag from record store "zxc" into the static saved,
 * the same record SendCanvas.send writes as messages go out. Choosing either of the first two
 * entries starts a stage on the shared GameCanvas when saved is set, and otherwise hands the
 * display to a SendCanvas. paint shows the menu art with the entry picked by cursor, or the tiled
 * frame from drawPanel on screens 1 to 4.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class MenuScreen extends BaseScreen implements GameScreen {
    private MainMidlet midlet;
    /**
     * True when the stored record says sending was completed; static, so every MenuScreen shares
     * it, and it is refreshed each time one is constructed.
     */
    private static boolean saved;
    /**
     * Set to 1 before a SendCanvas is shown; SendCanvas.send switches on it once all messages are
     * sent.
     */
    public static int difficulty;
    private GameCanvas game;
    private Image menuBg;
    private Image menuButton;
    private Image cornerTopLeft;
    private Image cornerBottomLeft;
    private Image cornerTopRight;
    private Image cornerBottomRight;
    private Image sideTile;
    private Image topTile;
    private Image tileBottom;
    /**
     * Active page: 0 is the menu, 1 and 2 scroll the game's scrollY, 3 shows the contact text;
     * paint treats 1 to 4 as panel pages.
     */
    private int screen;
    /**
     * Highlighted menu entry, 0 to 4, stepping cyclically with the direction keys and choosing a
     * fifth-height strip of menuButton in paint.
     */
    private byte cursor;

    /**
     * Opens or creates the store "zxc". An empty store returns false and leaves saved unchanged;
     * otherwise the first boolean of record 1 becomes saved. Any exception is printed and yields
     * false.
     */
    private static boolean loadSave() {
        try {
            RecordStore rs = RecordStore.openRecordStore("zxc", true);
            if(rs.getNumRecords() == 0) {
                return false;
            } else {
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                saved = dis.readBoolean();
                dis.close();
                rs.closeRecordStore();
                System.gc();
                return true;
            }
        } catch (Exception e) {
            System.out.println("load save is Error:");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets cursor to 5, past the five menu entries, so none of keyPressed's cursor cases match it.
     * Then replaces the game's current stage with a fresh one and restarts at level 0.
     */
    public final void resetGame() {
        this.cursor = (byte)5;
        this.game.current = this.game.newStage();
        this.game.level = 0;
    }

    /**
     * Starts on the menu with the first entry highlighted; loadSave refreshes the shared saved
     * flag before the images are loaded.
     */
    public MenuScreen(GameCanvas game, MainMidlet midlet) {
        this.screen = 0;
        this.cursor = 0;
        this.midlet = midlet;
        loadSave();
        this.game = game;
        this.menuBg = BaseScreen.loadImage("/menub.png");
        this.menuButton = BaseScreen.loadImage("/menu.png");
        this.cornerTopLeft = BaseScreen.loadImage("/imagel1.png");
        this.cornerBottomLeft = BaseScreen.loadImage("/imagel2.png");
        this.cornerTopRight = BaseScreen.loadImage("/imager1.png");
        this.cornerBottomRight = BaseScreen.loadImage("/imager2.png");
        this.sideTile = BaseScreen.loadImage("/imagelr1.png");
        this.topTile = BaseScreen.loadImage("/imagelr2.png");
        this.tileBottom = BaseScreen.loadImage("/imagelr3.png");
    }

    public final void onStop() {
    }

    public final void keyPressed(int keyCode) {
        int mask = BaseScreen.keyCodeToMask(keyCode);
        // The bit stays set until keyReleased clears it, so state holds each key still held down.
        this.state |= mask;
        switch(this.screen) {
            case 0:
                // Masks 1 and 4 step the cursor back and 2 and 8 step it forward, both wrapping
                // across the five entries; for example, back from 0 gives 4 and forward from 4
                // gives 0. Masks 2048 and 262144 select the highlighted entry.
                switch(mask) {
                    case 1:
                    case 4:
                        switch(this.cursor) {
                            case 0:
                                this.cursor = 4;
                                return;
                            case 1:
                                this.cursor = 0;
                                return;
                            case 2:
                                this.cursor = 1;
                                return;
                            case 3:
                                this.cursor = 2;
                                return;
                            case 4:
                                this.cursor = 3;
                                return;
                            default:
                                return;
                        }
                    case 2:
                    case 8:
                        switch(this.cursor) {
                            case 0:
                                this.cursor = 1;
                                return;
                            case 1:
                                this.cursor = 2;
                                return;
                            case 2:
                                this.cursor = 3;
                                return;
                            case 3:
                                this.cursor = 4;
                                return;
                            case 4:
                                this.cursor = 0;
                                return;
                            default:
                                return;
                        }
                    case 2048:
                    case 262144:
                        // Entries 0 and 1 behave alike, except that entry 0 also resets the level
                        // to 0, so entry 1 keeps the current level. Without saved set, both
                        // instead set difficulty 1, raise MainMidlet.started and show a new
                        // SendCanvas.
                        switch(this.cursor) {
                            case 0:
                                if(saved) {
                                    this.game.current = this.game.newStage();
                                    this.game.level = 0;
                                } else {
                               	    MenuScreen.difficulty = 1;
                        	        MainMidlet.started = true;
                        	        midlet.display.setCurrent(new SendCanvas(midlet,0));
                                }
                            break;
                            case 1:
                                if(saved) {
                                    this.game.current = this.game.newStage();
                                } else {
                                    MenuScreen.difficulty =1;
                                    MainMidlet.started = true;
                                    midlet.display.setCurrent(new SendCanvas(midlet,0));
                                }
                            break;
                            case 2:
                                // Help page, scrolled by the direction masks and drawn by
                                // game.drawHelp inside drawPanel.
                                this.screen = 1;
                                break;
                            case 3:
                                // Contact page; only mask 4096 leaves it.
                                this.screen = 3;
                                break;
                            case 4:
                                this.game.midlet.quit();
                        }

                    // Every path through the inner switches reaches here and returns, so the outer
                    // case never falls into case 1.
                    default:
                        return;
                }
            case 1:
                // scrollY moves in steps of 20 between 0 and 140, giving eight positions. Mask
                // 4096 returns to the menu and rewinds scrollY to 0.
                switch(mask) {
                    case 1:
                    case 4:
                        if(this.game.scrollY > 0) {
                            this.game.scrollY -= 20;
                        }

                        return;
                    case 2:
                    case 8:
                        if(this.game.scrollY < 140) {
                            this.game.scrollY += 20;
                        }

                        return;
                    case 2048:
                    default:
                        return;
                    case 4096:
                        this.screen = 0;
                        this.game.scrollY = 0;
                        return;
                }
            case 2:
                // Same stepping as screen 1 but up to 240, and leaving with 4096 keeps scrollY as
                // it is.
                switch(mask) {
                    case 1:
                    case 4:
                        if(this.game.scrollY > 0) {
                            this.game.scrollY -= 20;
                        }

                        return;
                    case 2:
                    case 8:
                        if(this.game.scrollY < 240) {
                            this.game.scrollY += 20;
                        }

                        return;
                    case 2048:
                    default:
                        return;
                    case 4096:
                        this.screen = 0;
                        return;
                }
            case 3:
                switch(mask) {
                    case 4096:
                        this.screen = 0;
                    default:
                        return;
                }
            case 4:
            default:
                // Any other screen value, including 4, returns to the menu on any key.
                this.screen = 0;
        }

    }

    public final void keyReleased(int keyCode) {
        int mask = BaseScreen.keyCodeToMask(keyCode);
        // Clears only this key's bit, leaving other held keys in state.
        this.state &= ~mask;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        switch(this.screen) {
            case 0:
                if(this.menuBg != null) {
                    g.drawImage(this.menuBg, 0, 0, 0);
                }

                if(this.menuButton != null) {
                    // The clip is one fifth of the button image high, so the image holds five
                    // stacked entry strips, and shifting it up by cursor fifths brings the chosen
                    // strip into the clip. With a 200 px tall image and cursor 2, the image starts
                    // at y 100, and its rows 80 to 119 show at y 180 to 219, centred on x 160.
                    g.setClip(160 - this.menuButton.getWidth() / 2, 180, this.menuButton.getWidth(), this.menuButton.getHeight() / 5);
                    g.drawImage(this.menuButton, 160 - this.menuButton.getWidth() / 2, 180 - this.cursor * this.menuButton.getHeight() / 5, 0);
                }
                break;
            case 1:
                this.drawPanel(g);
                break;
            case 2:
                this.drawPanel(g);
                break;
            case 3:
                this.drawPanel(g);
                break;
            case 4:
                this.drawPanel(g);
        }

    }

    /**
     * Fills the screen white, then black inside a 2 px margin (316 by 236 from 2,2), and tiles the
     * border. The four corners are stamped last so they cover the tile ends, and the page content
     * for the current screen comes at the end.
     */
    private void drawPanel(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);
        g.fillRect(2, 2, 316, 236);

        // Side tiles step 3 px down from below the top-left corner on both edges. Top tiles wrap
        // after 97 steps and bottom tiles after 110, so with 115 iterations the first 18 top and 5
        // bottom positions are drawn twice.
        for(int i = 0; i < 115; ++i) {
            g.drawImage(this.sideTile, 0, this.cornerTopLeft.getHeight() + i * 3, 0);
            g.drawImage(this.sideTile, Screen.screenWidth - this.sideTile.getWidth(), this.cornerTopLeft.getHeight() + i * 3, 0);
            g.drawImage(this.topTile, this.cornerTopLeft.getWidth() + i % 97 * 3, 0, 0);
            g.drawImage(this.tileBottom, this.cornerBottomLeft.getWidth() + i % 110 * 3, Screen.screenHeight - this.tileBottom.getHeight(), 0);
        }

        g.drawImage(this.cornerTopLeft, 0, 0, 0);
        g.drawImage(this.cornerBottomLeft, 0, Screen.screenHeight - this.cornerBottomLeft.getHeight(), 0);
        g.drawImage(this.cornerTopRight, Screen.screenWidth - this.cornerTopRight.getWidth(), 0, 0);
        g.drawImage(this.cornerBottomRight, Screen.screenWidth - this.cornerBottomRight.getWidth(), Screen.screenHeight - this.cornerBottomRight.getHeight(), 0);
        String text;
        switch(this.screen) {
            case 1:
                this.game.drawHelp(g);
                break;
            // Contact text, wrapped to 300 px and drawn from x 10.
            case 3:
                g.setColor(16777215);
                int y = 30;
                int wrappingWidth = 300;
                text = "客服电话：\n010-00000000\n";

                // y starts at 30 and moves down 20 per wrapped line.
                for(; text != null; y += 20) {
                    // With this text, the first call returns 6, just past the newline, so "客服电话："
                    // is drawn at y 30 without it. The second line ends the same way at y 50. The
                    // remaining empty string gives 0, is drawn at y 70 and ends the loop.
                    int index = this.lineLength(g.getFont(), text, wrappingWidth);
                    // 0 means the rest fits on one line with no newline, so it is drawn whole and
                    // the loop stops; the loop condition never ends it, because substring never
                    // returns null.
                    if(index == 0) {
                        g.drawString(text, 10, y, 0);
                        break;
                    }

                    // An index ending at a newline includes it, so it is cut off before drawing.
                    // An index set by width is drawn as is, and the next line starts at the
                    // character that did not fit.
                    if(text.charAt(index - 1) == '\n') {
                        g.drawString(text.substring(0, index - 1), 10, y, 0);
                    } else {
                        g.drawString(text.substring(0, index), 10, y, 0);
                    }

                    text = text.substring(index, text.length());
                }
            // Screen 3 falls through, so it also gets the back label at (280, 210). Screen 1
            // breaks and shows none, while screens 2 and 4 reach here directly.
            case 2:
            default:
                g.setColor(16777215);
                g.drawString("返回", 280, 210, 0);
        }
    }

    /**
     * Returns how many characters of text make up the next line. That is up to and including the
     * first newline (i + 1), or the count that fits before the running width goes negative (i), or
     * 0 when the whole string fits without a newline. If even the first character is wider than
     * width it also returns 0, which the caller treats as the last line.
     */
    private int lineLength(Font font, String text, int width) {
        //根据换行\n截取出字符串内容
        for(int i = 0; i < text.length(); ++i) {
            char c;
            if((c = text.charAt(i)) == '\n') {
                return i + 1;
            }

            // width is a parameter copy, so subtracting each character's width here leaves the
            // caller's value untouched.
            if((width -= font.charWidth(c)) < 0) {
                return i;
            }
        }

        return 0;
    }
}
