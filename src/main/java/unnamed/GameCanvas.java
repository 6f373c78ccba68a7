/*
 * Runs the game loop on its own thread and forwards updates, painting and key events to whichever
 * GameScreen is current. Each pass of run() counts a frame, and once more than 20 frames have
 * passed since the count was last reset, it updates the current screen and paints it
 * synchronously. newStage() and createMenu() reset that count as they build a screen, so each new
 * screen starts after a 20-frame pause. The loop aims at one frame per 50 ms. When the canvas is
 * hidden and MainMidlet.started is false, the current screen is stopped and kept in previous, and
 * a help screen takes its place.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class GameCanvas extends Canvas implements GameScreen, Runnable {
    private long frameStart;
    private long frameTime;
    private Thread thread;
    public GameScreen current;
    public GameScreen previous;
    private int frameCount = 0;
    public MainMidlet midlet;
    public int scrollY;
    /** The level a new stage loads: the menu starts it at 0 and StageScreen advances it. */
    public int level;
    private String helpText =
    "操作说明：\n数字键２，４，６，８：\n控制主角４方向行走。\n数字键５：普通轻攻击\n数字键１：重攻击\n孤月斩：５－５－５－５\n升龙斩：５－５－５－１\n升龙孤月斩：５－５－５－１－５－３";
    public int offsetX = 0;

    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        //启动游戏主循环线程
        this.thread = new Thread(this);
        //设置成全屏模式
        this.setFullScreenMode(true);
        // The thread starts before current is set. run() leaves current alone for its first 20
        // frames, about a second at the 50 ms pace, and those frames sleep the full 50 ms because
        // frameTime is still 0.
        this.thread.start();
        this.current = this.createMenu();
    }

    public final GameScreen newStage() {
        // Setting frameCount to 0 makes run() and paint() skip the current screen for the next 20
        // frames.
        this.frameCount = 0;
        StageScreen screen = new StageScreen(this);
        System.gc();
        return screen;
    }

    public final GameScreen createMenu() {
        // Same 20-frame pause as newStage().
        this.frameCount = 0;
        MenuScreen menu = new MenuScreen(this, this.midlet);
        System.gc();
        return menu;
    }

    public final void run() {
        for (; ; ) {
            this.frameStart = System.currentTimeMillis();
            this.frameCount++;
            // skip the first 20 frames before running the current screen
            if (this.frameCount > 20) {
                this.current.update();
                // frameTime covers only update(); the repaint that follows is not counted.
                this.frameTime = System.currentTimeMillis() - this.frameStart;
                this.repaint();
                // serviceRepaints blocks until the pending paint is done, so each frame is painted
                // before the next update.
                this.serviceRepaints();
            }

            // Example: an update taking 30 ms leaves a 20 ms sleep, and one taking 50 ms or more
            // leaves none. During skipped frames frameTime keeps its last value, so those frames
            // sleep as long as the last measured one.
            if (this.frameTime < 50L) {
                long delay = 50L - this.frameTime;

                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys reach current even during the skipped frames, unlike update and paint.
        this.current.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        this.current.keyReleased(keyCode);
    }

    public final void paint(Graphics g) {
        if (this.frameCount > 20) {
            this.current.paint(g);
        }
    }

    public final void onStop() {
    }

    public final void update() {
    }

    /**
     * Draws helpText inside a clip 220 pixels tall, starting scrollY pixels above a top margin of
     * 5, one line every 20 pixels. The clip returns to the full screen when the text runs out.
     */
    public final void drawHelp(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, Screen.screenWidth, 220);
        int x = 5;
        int y = x - this.scrollY;
        String text = this.helpText;
        int w = 310;
        int lineHeight = 20;
        // word-wrap the help text at newlines or when the line exceeds the width
        for (; ; ) {
            Font font = g.getFont();
            int line_width = 0;
            int line_count = 0;
            int i = 0;
            // line_count ends as the index just past a newline, as the index of the character that
            // pushed the width past w, or as 0 if the rest fits. Example: with a newline at index
            // 4, line_count is 5, characters 0 to 3 are drawn and text resumes at index 5.
            for (; i < text.length(); i++) {
                char p = text.charAt(i);
                if (p == '\n') {
                    line_count = i + 1;
                    break;
                }
                line_width = line_width + font.charWidth(p);
                if (line_width > w) {
                    line_count = i;
                    break;
                }
            }

            // A first character wider than w on its own also leaves line_count at 0, so the
            // remaining text is drawn as one line.
            if (line_count == 0) {
                g.drawString(text, x, y, 0);
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            }

            // A line ended by a newline drops that character. A line broken for width keeps every
            // character before the one that overflowed.
            String line = text.charAt(line_count - 1) == '\n'
                    ? text.substring(0, line_count - 1)
                    : text.substring(0, line_count);

            g.drawString(line, x, y, 0);
            text = text.substring(line_count, text.length());
            y += lineHeight;
        }
    }

    public final void hideNotify() {
        // Runs only when MainMidlet.started is false. previous keeps the stopped screen, and the
        // canvas is replaced on the display by a TitleScreen.
        if (!MainMidlet.started) {
            this.current.onStop();
            this.previous = this.current;
            this.current = new HelpScreen(this);
            this.midlet.display.setCurrent(new TitleScreen(this.midlet));
        }
    }

    public final void showNotify() {
    }
}
