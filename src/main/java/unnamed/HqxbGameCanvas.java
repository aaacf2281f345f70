package unnamed;

import com.dalvanix.hywl.hqxb.HQXBmainMIDP;
import com.dorrevik.j2me.smspack.util.SMSPackInfoReader;
import com.dorrevik.j2me.smspack.util.SMSPackInfoVO;

import javax.microedition.io.Connector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 游戏画面：主菜单及游戏的各个界面，以状态区分。
 */
public final class HqxbGameCanvas extends GameCanvas {
    public static final int GRID_COLS = 8;
    public static final int GRID_ROWS = 8;

    // 界面状态
    private static final int MENU = 0;

    // 主菜单项
    private static final int MENU_SOUND = 5;
    private static final int MENU_EXIT = 8;

    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    private HQXBmainMIDP midlet;
    private int state = MENU;
    private int menuIndex;
    private long frameDelay = 50;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 短信计费：2 元与 4 元的计费包，免费短信是否已发送，购买是否完成，对话框对应的道具
    private SMSPackInfoVO packTwo;
    private SMSPackInfoVO packFour;
    private boolean resultPending;
    private boolean busy;
    private int dialogIndex;

    public HqxbGameCanvas(HQXBmainMIDP midlet) {
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * 主循环的一帧：更新、重画，并保持稳定的帧时间。
     */
    public final void gameLoop() {
        long frameStart = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long elapsed = System.currentTimeMillis() - frameStart;
        try {
            if (elapsed < frameDelay) {
                Thread.sleep(frameDelay - elapsed);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * 打开主菜单。
     */
    public final synchronized void showMenu() {
        state = MENU;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = action(keyCode);
        switch (state) {
        case MENU:
            if (action == UP) {
                menuIndex = (menuIndex + 8) % 9;
            } else if (action == DOWN) {
                menuIndex = (menuIndex + 1) % 9;
            } else if (action == FIRE || keyCode == -6) {
                chooseMenu();
            }
            break;
        }
    }

    // 2/4/6/8/5 与方向键、确定键
    private int action(int keyCode) {
        switch (keyCode) {
        case KEY_NUM2:
            return UP;
        case KEY_NUM8:
            return DOWN;
        case KEY_NUM4:
            return LEFT;
        case KEY_NUM6:
            return RIGHT;
        case KEY_NUM5:
            return FIRE;
        }
        if (keyCode == -6 || keyCode == -7) {
            return 0;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private void chooseMenu() {
        switch (menuIndex) {
        case MENU_SOUND:
            switchSound();
            break;
        case MENU_EXIT:
            midlet.destroyApp(true);
            break;
        }
    }

    private void switchSound() {
        if (GameConfig.getInstance().getSoundOnOff() == 1) {
            GameConfig.getInstance().setSoundOnOff(0);
            SoundManager.getInstance().getPlayer().stop();
        } else {
            GameConfig.getInstance().setSoundOnOff(1);
            SoundManager.getInstance().getPlayer().play(0);
        }
    }

    public final synchronized void paint(Graphics g) {
        ImageCache ic = ImageCache.getInstance();
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
        case MENU:
            g.drawImage(ic.getMenuBgs()[0], 0, 0, TOP_LEFT);
            for (int i = 0; i < 9; i++) {
                int y = 50 + i * 26;
                if (i == menuIndex) {
                    g.drawImage(ic.getMenuBos()[0], getWidth() / 2, y - 1, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(ic.getMenuWords()[i], getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(ic.getSoundSets()[GameConfig.getInstance().getSoundOnOff() == 1 ? 0 : 1],
                    0, 50 + MENU_SOUND * 26 - 5, TOP_LEFT);
            drawText(g, Strings.tipText, getHeight() - 2 * font.getHeight());
            break;
        }
    }

    // 居中绘制一行白字
    private void drawText(Graphics g, String text, int y) {
        g.setColor(0xffffff);
        g.drawString(text, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    static SMSPackInfoVO getPackTwo(HqxbGameCanvas canvas) {
        if (canvas.packTwo == null) {
            canvas.packTwo = SMSPackInfoReader.getPackInfo("101", "102", null, null, "2");
        }
        return canvas.packTwo;
    }

    static SMSPackInfoVO getPackFour(HqxbGameCanvas canvas) {
        if (canvas.packFour == null) {
            canvas.packFour = SMSPackInfoReader.getPackInfo("101", "102", null, null, "4");
        }
        return canvas.packFour;
    }

    static boolean isResultPending(HqxbGameCanvas canvas) {
        return canvas.resultPending;
    }

    static void setResultPending(HqxbGameCanvas canvas, boolean resultPending) {
        canvas.resultPending = resultPending;
    }

    static void setBusy(HqxbGameCanvas canvas, boolean busy) {
        canvas.busy = busy;
    }

    static int getDialogIndex(HqxbGameCanvas canvas) {
        return canvas.dialogIndex;
    }

    /**
     * 发送一条短信，返回是否发送成功。
     */
    static boolean sendSmsFrom(HqxbGameCanvas canvas, String number, String text) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(text);
            conn.send(msg);
            return true;
        } catch (Exception e) {
            System.out.println("sendSms " + number + " : " + e.getMessage());
            return false;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
