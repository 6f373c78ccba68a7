/*
 * Guides the user through sending a fixed number of messages through MessageQueue, and returns to
 * the game once all are sent. The byte state is a screen state machine read by paint and
 * keyPressed. Its own thread repaints every 50 ms, which also paces the timed return from the
 * success screen. Confirming in state 1 starts a SendTask, which calls the static send on that
 * worker thread. send asks store.sendRecord for one message and maps the result to a failure,
 * cancel or success state, counting successes in sentCount against total. Each success writes the
 * static finished flag to record 1 of the "zxc" store, which MenuScreen reads as saved.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class SendCanvas extends Canvas implements Runnable {
    /**
     * Static, so once set it stays true for every later SendCanvas in the same run; send persists
     * this value.
     */
    private static boolean finished;
    private MessageQueue store;
    /**
     * Current screen: 0 sending, 1 ready to send, 27 failed, 28 scrollable list, 29 cancelled, 30
     * one message sent, and 100, 110 and 120 notices; paint and keyPressed both switch on it.
     */
    private byte state;
    private int width;
    private int height;
    /**
     * Message lines for states 27 and 28, assigned from MessageQueue.lines by reference, not
     * copied.
     */
    private String[] lines;
    /**
     * First visible row of lines in state 28, kept so that scrollOffset + visibleLines never
     * exceeds lines.length.
     */
    private int scrollOffset;
    private int visibleLines;
    private MainMidlet midlet;
    /**
     * Index into store.pages.items of the page drawn in state 1; fixed at 2 here.
     */
    private int index;
    /**
     * Paints spent so far on the success screen before it returns to state 1.
     */
    private int waitTicks;
    private int sentCount;
    /**
     * Number of successful sends required, taken from the page item's first character.
     */
    private int total;

    public SendCanvas(MainMidlet midlet, int param) {
        this.store = new MessageQueue();
        this.state = 1;
        this.width = Screen.screenWidth;
        this.height = Screen.screenHeight;
        this.scrollOffset = 0;
        this.visibleLines = 8;
        this.index = 2;
        this.sentCount = 0;
        this.setFullScreenMode(true);
        this.midlet = midlet;
        new Thread(this).start();
        this.index = this.index;
        String item = this.store.pages.items[this.index];
        // total is that single leading digit, so it ranges from 0 to 9; an item starting with "3"
        // needs three successful sends. A non-digit first character makes parseInt throw.
        this.total = Integer.parseInt(String.valueOf(item.charAt(0)));
    }

    public final void paint(Graphics g) {
        g.setFont(Screen.font);
        // Anchors are Graphics constants: 17 is HCENTER|TOP, 36 is BOTTOM|LEFT and 40 is
        // BOTTOM|RIGHT, so the key labels sit in the bottom corners.
        switch(this.state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                g.setColor(16777215);
                g.drawString("正在发送...", Screen.screenWidth >> 1, Screen.screenHeight >> 1, 17);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                this.store.pages.drawItem(g, this.index);
                g.setColor(16711680);
                // Red count of messages still to send; with total 3, one success shows 2.
                g.drawString("还需发送" + (this.total - this.sentCount) + "条", Screen.screenWidth >> 1, 0, 17);
                g.setColor(16777215);
                g.drawString("发送", 0, Screen.screenHeight, 36);
                g.drawString("返回", Screen.screenWidth, Screen.screenHeight, 40);
                break;
            case 27:
                this.drawFailed(g);
                break;
            case 28:
                this.drawMore(g);
                break;
            case 29:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                g.drawString("用户取消发送", this.width / 2, this.height / 2, 1 | 16);
                g.drawString("返回", this.width - 2, this.height - 2, 40);
                break;
            case 30:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                g.setFont(Screen.font);
                // While messages remain, this reports one success and the remainder; once
                // sentCount equals total it shows the completion text instead.
                if (this.total != this.sentCount) {
                    g.drawString("成功发送1条", this.width / 2, this.height / 2, 1 | 16);
                    g.drawString("还需发送" + (this.total - this.sentCount) + "条", this.width / 2, this.height / 2 + Screen.fontHeight, 1 | 16);
                } else {
                    g.drawString("游戏激活完毕", this.width / 2, this.height / 2, 1 | 16);
                    g.drawString("正在加载...", this.width / 2, this.height / 2 + Screen.fontHeight, 1 | 16);
                }
                // waitTicks rises by one per paint up to 30, and the next paint resets it and
                // returns to state 1. About 31 paints, roughly 1.5 s at the 50 ms repaint rate,
                // pass before the send screen comes back. After the last message the state stays
                // at 30 with no countdown.
                if (this.sentCount != this.total) {
                    if (this.waitTicks < 30) {
                        ++this.waitTicks;
                    } else {
                        this.waitTicks = 0;
                        this.state = 1;
                        this.repaint();
                    }
                    return;
                }
                break;
            case 100:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                g.drawString("已经购买", this.width >> 1, this.height >> 1, 17);
                g.drawString("返回", this.width, this.height, 40);
                break;
            case 110:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                g.drawString("如果返回,之前发送将失效", this.width >> 1, this.height >> 1, 17);
                g.drawString("确定,继续发送", this.width >> 1, (this.height >> 1) + 5 + Screen.fontHeight, 17);
                g.drawString("返回,返回选择菜单", this.width >> 1, (this.height >> 1) + 10 + (Screen.fontHeight << 1), 17);
                g.drawString("确定", 0, this.height, 36);
                g.drawString("返回", this.width, this.height, 40);
                break;
            case 120:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                g.setColor(16777215);
                g.drawString("不在战斗状态", this.width >> 1, this.height >> 1, 17);
                g.drawString("返回", this.width, this.height, 40);
        }
    }

    /**
     * Requests a repaint every 50 ms; the loop has no exit, and an interrupt is only printed.
     */
    public final void run() {
        while(true) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        switch(this.state) {
            case 1:
                // -6, -5 and '5' confirm and -7 goes back, matching the "发送" and "返回" labels in
                // the bottom-left and bottom-right corners. State 0 is set and repainted before
                // the SendTask starts, so the sending screen shows while sendRecord runs.
                if (keyCode == -6 || keyCode == -5 || keyCode == '5') {
                    this.state = 0;
                    this.repaint();
                    (new SendTask(this)).start();
                } else if (keyCode == -7) {
                    // Leaving after some but not all sends goes first to the warning screen 110;
                    // with none or all sent, it returns straight to the game canvas.
                    if (this.sentCount > 0 && this.sentCount < this.total) {
                        this.state = 110;
                    } else {
                        this.midlet.display.setCurrent(this.midlet.canvas);
                    }
                }
                break;
            case 27:
                if (keyCode == -7) {
                    this.state = 1;
                    this.repaint();
                }
                break;
            case 28:
                // Game actions 1 and 6 are Canvas.UP and Canvas.DOWN. The offset moves one line at
                // a time and stops where the last visible row is the last entry, so 10 lines with
                // 8 visible allow offsets 0 to 2. Key -7 is checked afterwards regardless of the
                // action.
                switch(this.getGameAction(keyCode)) {
                    case 1:
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            this.repaint();
                        }
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    default:
                        break;
                    case 6:
                        if (this.scrollOffset + this.visibleLines < this.lines.length) {
                            ++this.scrollOffset;
                            this.repaint();
                        }
                }

                if (keyCode == -7) {
                    this.state = 1;
                    this.repaint();
                }
                break;
            case 29:
                if (keyCode == -7) {
                    this.state = 1;
                    this.repaint();
                }
                break;
            case 30:
                // The success screen can be left early only while messages remain.
                if (keyCode == -7 && this.sentCount != this.total) {
                    this.state = 1;
                    this.repaint();
                }
                break;
            case 100:
                if (keyCode == -7) {
                    this.state = 1;
                }
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            default:
                break;
            case 110:
                // On the warning screen, -6 (the "确定" label, continue sending) returns to state 1.
                if (keyCode == -6) {
                    this.state = 1;
                }
                break;
            case 120:
                if (keyCode == -7) {
                    this.state = 1;
                }
        }

    }

    private void drawFailed(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(16777215);
        g.drawString("发送失败", this.width / 2, 10, 16 | 1);

        for(int i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], 10, 26 + (i << 4), 0);
        }

        g.drawString("返回", this.width, this.height, 40);
    }

    /**
     * Draws visibleLines entries starting at scrollOffset, so lines must hold at least
     * scrollOffset + visibleLines entries or the array index fails.
     */
    private void drawMore(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(16777215);
        g.drawString("发送更多", this.width / 2, 10, 16 | 1);

        for(int i = 0; i < this.visibleLines; ++i) {
            g.drawString(this.lines[i + this.scrollOffset], 10, 26 + (i << 4), 0);
        }

        g.drawString("上/下", this.width - 2, this.height - 2, 36);
        g.drawString("返回", this.width - 2, this.height - 2, 40);
    }

    /**
     * Runs on the SendTask thread. Results -1 and 2 both show the failure list, 1 shows the cancel
     * screen and 0 counts a success; any other value leaves state 0. The final repaint shows
     * whichever state was chosen.
     */
    static void send(SendCanvas s) {
        s.state = 0;
        byte result = s.store.sendRecord((byte)12);
        switch(result) {
            case -1:
                s.scrollOffset = 0;
                s.state = 27;
                s.lines = MessageQueue.lines;
                System.out.println("send SEND_NOREC");
                break;
            case 0:
                System.out.println("Currenttiao = " + s.sentCount + ";matiao = " + s.total);
                s.state = 30;
                // sentCount is raised after state 30 is set but before it is compared with total,
                // so with total 3 the third success makes them equal and ends the sequence.
                ++s.sentCount;
                if(s.sentCount == s.total) {
                    finished = true;

                    // Only difficulty 1 or 2 leads back to the game. started is cleared, and a new
                    // MenuScreen is built only to call resetGame on the shared canvas. The canvas
                    // then makes a new stage and is shown. Any other difficulty leaves this canvas
                    // on state 30.
                    switch(MenuScreen.difficulty) {
                    	case 1:
                    		MainMidlet.started = false;
                    		new MenuScreen(s.midlet.canvas, s.midlet).resetGame();
                   			s.midlet.canvas.newStage();
                    		s.midlet.display.setCurrent(s.midlet.canvas);
                        	break;
                    	case 2:
                    		MainMidlet.started = false;
                    		new MenuScreen(s.midlet.canvas, s.midlet).resetGame();
                   			s.midlet.canvas.newStage();
                    		s.midlet.display.setCurrent(s.midlet.canvas);
                    		break;
                    	}
                }

                System.out.println("send SEND_SUCCESS");
                RecordStore rs = null;

                // Every success rewrites the flag, false until the last message and true after it.
                // The first write adds record 1 and later ones overwrite it; this is the record
                // MenuScreen.loadSave reads. Exceptions are swallowed here.
                try {
                    rs = RecordStore.openRecordStore("zxc", true);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeBoolean(finished);
                    byte[] data = baos.toByteArray();
                    if(rs.getNumRecords() == 0) {
                        rs.addRecord(data, 0, data.length);
                    } else {
                        rs.setRecord(1, data, 0, data.length);
                    }

                    dos.close();
                    rs.closeRecordStore();
                } catch (Exception e) {
                    // ignore
                }
                break;
            case 1:
                s.state = 29;
                System.out.println("send SEND_USERCANCLE");
                break;
            case 2:
                s.scrollOffset = 0;
                s.state = 27;
                s.lines = MessageQueue.lines;
                System.out.println("send SEND_FAIL");
        }

        s.repaint();
    }
}
