package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS billing service that activates the game. It sends nothing and answers as
 * for a player who has not paid: every send fails. Only a test sets paid, to see what SendCanvas
 * does once the messages go through.
 */
public final class MessageQueue {
    /** Shown by SendCanvas when a send fails. */
    public static String[] lines = { "短信没有发出。", "游戏尚未激活。" };
    static boolean paid;
    public Pages pages = new Pages();

    /** Sends the message of a charge point and waits for the answer: 0 sent, 2 failed. */
    public byte sendRecord(byte chargePoint) {
        try {
            Thread.sleep(800L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return paid ? (byte) 0 : (byte) 2;
    }

    /** The service's texts; SendCanvas shows item 2, which starts with the number of messages. */
    public static final class Pages {
        public String[] items = { "", "", "2条短信激活完整游戏" };

        public void drawItem(Graphics g, int i) {
            g.drawString(items[i], Screen.screenWidth >> 1, Screen.screenHeight >> 1, 17);
        }
    }
}
