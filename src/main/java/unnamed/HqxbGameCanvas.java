/*
 * Runs a match-three gem game as a state machine: gameLoop calls update and then repaints,
 * keyPressed dispatches on state, and paint draws the current screen. A swap is checked by
 * findLines, and resolve then loops clear and fall until no lines remain, rebuilding the board
 * through newBoard when no move is left. Items use ShopData slots 0 to 2, slot 3 counts sent
 * messages, and levels above 5 need slot 4 equal to 1. A purchase runs on its own thread started
 * by smsKey, and update polls whether it is alive. update, keyPressed and paint are synchronized
 * on the canvas, so their state changes don't interleave.
 */
package unnamed;

import com.dalvanix.hywl.hqxb.HQXBmainMIDP;
import com.dorrevik.j2me.smspack.util.SMSPackInfoReader;
import com.dorrevik.j2me.smspack.util.SMSPackInfoVO;

import java.util.Random;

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
    /**
     * The board is indexed board[x][y], with x across the columns and y down the rows, and
     * findLines, fall and the drawing loops all rely on this order.
     */
    public static final int GRID_COLS = 8;
    public static final int GRID_ROWS = 8;

    // 界面状态
    private static final int MENU = 0;
    /**
     * These are the values of state; shopReturn, smsReturn and pageReturn each hold one of them so
     * that a screen can return to where it was opened from.
     */
    private static final int ASK_TRAINING = 1;
    private static final int TRAINING = 2;
    private static final int PLAY = 3;
    private static final int PAUSE = 4;
    private static final int SHOP = 5;
    private static final int SMS = 6;
    private static final int HELP = 7;
    private static final int ABOUT = 8;
    private static final int SCORES = 9;
    private static final int GALLERY = 10;
    private static final int PASSED = 11;
    private static final int GAMEOVER = 12;
    private static final int STORY = 13;

    // 主菜单项
    private static final int MENU_NEW_GAME = 0;
    private static final int MENU_TRAINING = 1;
    private static final int MENU_GALLERY = 2;
    private static final int MENU_SCORES = 3;
    private static final int MENU_SHOP = 4;
    /**
     * The menu indices follow the drawing order in paint, where row i sits at y = 50 + 26 * i;
     * MENU_SOUND also places the sound icon, at 50 + 5 * 26 - 5 = 175.
     */
    private static final int MENU_SOUND = 5;
    private static final int MENU_HELP = 6;
    private static final int MENU_ABOUT = 7;
    private static final int MENU_EXIT = 8;

    // 暂停菜单项
    private static final int PAUSE_RESUME = 0;
    /**
     * The order matches the five pause rows, which are drawn 30 px apart from y 80.
     */
    private static final int PAUSE_SHOP = 1;
    private static final int PAUSE_HELP = 2;
    private static final int PAUSE_SOUND = 3;
    private static final int PAUSE_MAIN_MENU = 4;

    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    // 宝石盘：7 种宝石，古董碎片，空格
    private static final int KINDS = 7;
    /**
     * ANTIQUE lies outside the 0 to 6 range that random.nextInt(KINDS) yields, so refills never
     * create one and findLines never matches it; EMPTY exists only between a clear and the
     * following fall.
     */
    private static final int ANTIQUE = 7;
    private static final int EMPTY = -1;
    /**
     * Cells are 24 px, so the 8 x 8 board spans x 4 to 196 and y 64 to 256, to the left of the
     * item column at x 200.
     */
    private static final int CELL = 24;
    private static final int BOARD_X = 4;
    private static final int BOARD_Y = 64;

    private static final int LEVELS = 45;
    /**
     * Times are in milliseconds: a level lasts 60 s and a placed mine explodes after 3 s.
     */
    private static final int LEVEL_TIME = 60000;
    private static final int MINE_TIME = 3000;
    // 试玩的关数；短信对话框中的正式版
    private static final int TRIAL_LEVELS = 5;
    /**
     * FULL_VERSION is a dialogIndex value kept apart from the item indices 0 to 3, and it selects
     * the unlock dialog.
     */
    private static final int FULL_VERSION = -1;

    private HQXBmainMIDP midlet;
    /**
     * Holds one of the screen constants above and decides what keyPressed, update and paint do.
     */
    private int state = MENU;
    private int menuIndex;
    /**
     * This is the target frame length in ms, so gameLoop runs at most about 20 frames a second.
     */
    private long frameDelay = 50;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int pauseIndex;
    /**
     * update sets this on every frame, even outside PLAY, so time spent in menus is never charged
     * to the level timer.
     */
    private long lastUpdate = System.currentTimeMillis();

    private Random random = new Random();
    private int[][] board = new int[GRID_COLS][GRID_ROWS];
    private int level;
    private int score;
    private long timeLeft;
    private int curX;
    private int curY;
    /**
     * selX is -1 when no gem is selected, and selY means something only while selX >= 0.
     */
    private int selX = -1;
    private int selY;
    // 任务：3 种宝石，每种需消除 taskTarget 个；完成的任务飞出一只蝴蝶
    private int[] taskKinds = new int[3];
    /**
     * Tasks use three distinct gem kinds; taskCounts[t] is capped at taskTarget.
     */
    private int[] taskCounts = new int[3];
    /**
     * A butterfly is visible while its y is above -30; clear sets it to 36 and update lifts it 6
     * px a frame, so it flies for 11 frames.
     */
    private int[] butterflyY = new int[3];
    /**
     * This is the number of gems needed for each task, 3 + level, for example 4 on level 1 and 48
     * on level 45.
     */
    private int taskTarget;
    // 放大镜提示的交换：x1, y1, x2, y2
    private int[] hint;
    // 定时地雷的位置与剩余时间，爆炸画面的剩余时间
    private int mineX = -1;
    /**
     * A mineX of -1 means no mine is armed, and that state is also required before another mine
     * can be placed.
     */
    private int mineY;
    private long mineTime;
    private int boomX;
    private int boomY;
    /**
     * This counts down on each PLAY frame and may go negative; the blast picture is shown only
     * while it is positive.
     */
    private long boomTime;
    /**
     * True on levels that are a multiple of 5 until the antique drops out, so newBoard puts an
     * antique back in the top row whenever it rebuilds the board.
     */
    private boolean antiqueWaiting;

    // 商店与短信对话框：选中的道具，返回的界面，发送线程，购买成功，等待正式版开启的关
    private int shopIndex;
    /**
     * shopReturn and smsReturn are the screens restored when the shop or the dialog is closed.
     */
    private int shopReturn;
    private int smsReturn;
    private Thread smsThread;
    private boolean smsDone;
    /**
     * The level to start once the full version has been bought.
     */
    private int pendingLevel;

    // 旅行课堂、帮助、关于的页码，返回的界面，是否在问退出旅行课堂
    private int page;
    private int pageReturn;
    private boolean askExit;

    // 短信计费：2 元与 4 元的计费包，免费短信是否已发送，购买是否完成，对话框对应的道具
    private SMSPackInfoVO packTwo;
    private SMSPackInfoVO packFour;
    /**
     * These are written only through the static setters below; once the send thread has ended,
     * update turns a true busy into smsDone.
     */
    private boolean resultPending;
    private boolean busy;
    private int dialogIndex;

    public HqxbGameCanvas(HQXBmainMIDP midlet) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them in
        // favour of getKeyStates.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * 主循环的一帧：更新、重画，并保持稳定的帧时间。
     */
    public final void gameLoop() {
        // Each call runs one frame, and the caller repeats it; the sleep pads the frame out to
        // frameDelay, so 20 ms of work is followed by a 30 ms sleep and 60 ms of work by none.
        long frameStart = System.currentTimeMillis();
        update(frameStart);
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
        // A game in play is paused rather than left, a paused game stays paused, and any other
        // screen goes to the main menu.
        if (state == PLAY) {
            state = PAUSE;
            pauseIndex = PAUSE_RESUME;
        } else if (state != PAUSE) {
            state = MENU;
        }
    }

    private synchronized void update(long now) {
        // dt is the real time since the last frame, and each countdown below subtracts it.
        long dt = now - lastUpdate;
        lastUpdate = now;
        // A finished send thread is dropped here; if busy was set, the purchase is marked done,
        // ShopData slot 3 (the sent count shown by smsText) is reset to 0 and busy is cleared;
        // without busy the dialog falls back to its prompt.
        if (smsThread != null && !smsThread.isAlive()) {
            smsThread = null;
            if (busy) {
                smsDone = true;
                ShopData.getInstance().setValue(3, 0);
                busy = false;
            }
        }
        // Butterflies, the mine and the timer advance only during play, so pausing freezes them.
        if (state != PLAY) {
            return;
        }
        for (int t = 0; t < 3; t++) {
            if (butterflyY[t] > -30) {
                butterflyY[t] -= 6;
                SpriteCache.getInstance().getButterflySprites()[taskKinds[t]].nextFrame();
            }
        }
        boomTime -= dt;
        if (mineX >= 0) {
            // The mine sprite steps whenever the countdown crosses a whole second; for example,
            // from 2020 with dt 50 the seconds go from 2 to 1, so it steps.
            if ((mineTime - dt) / 1000 != mineTime / 1000) {
                SpriteCache.getInstance().getTimeBoomSprite().nextFrame();
            }
            mineTime -= dt;
            if (mineTime <= 0) {
                explodeMine();
            }
        }
        timeLeft -= dt;
        // The state check matters because explodeMine may already have moved the game to PASSED,
        // and a finished level is then not turned into a loss; game over saves the score once,
        // here.
        if (state == PLAY && timeLeft <= 0) {
            timeLeft = 0;
            state = GAMEOVER;
            saveScore();
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // The raw codes -6 and -7 act as the left and right soft keys that drawSoftKeys labels: -6
        // confirms like FIRE, and -7 goes back.
        int action = action(keyCode);
        switch (state) {
        case MENU:
            menuIndex = select(menuIndex, 9, action);
            if (action == FIRE || keyCode == -6) {
                chooseMenu();
            }
            break;
        case PLAY:
            playKey(keyCode, action);
            break;
        case PAUSE:
            pauseIndex = select(pauseIndex, 5, action);
            if (keyCode == -7) {
                state = PLAY;
            } else if (action == FIRE || keyCode == -6) {
                choosePause();
            }
            break;
        case ASK_TRAINING:
            // Yes opens the training pages with ASK_TRAINING as their return point, so leavePages
            // starts the game afterwards; No starts the game at once.
            if (keyCode == -6) {
                openPages(TRAINING, ASK_TRAINING);
            } else if (keyCode == -7) {
                newGame();
            }
            break;
        case TRAINING:
            // While the exit question is shown, -6 leaves and -7 dismisses the question; otherwise
            // -7 raises it and FIRE turns the page.
            if (askExit) {
                if (keyCode == -6) {
                    leavePages();
                } else if (keyCode == -7) {
                    askExit = false;
                }
            } else if (keyCode == -7) {
                askExit = true;
            } else if (action == FIRE) {
                nextPage(Strings.introLines.length);
            }
            break;
        case HELP:
        case ABOUT:
            if (keyCode == -7) {
                leavePages();
            } else if (action == FIRE || keyCode == -6) {
                // Help has the controls page followed by one page for each item text, and About
                // has two pages.
                nextPage(state == HELP ? 1 + Strings.itemHelpTexts.length : 2);
            }
            break;
        case SCORES:
        case GALLERY:
            // Any key leaves these screens.
            state = MENU;
            break;
        case SHOP:
            // There are four shop entries, and the chosen index becomes the dialog index, where 3
            // selects the bonus sender.
            shopIndex = select(shopIndex, 4, action);
            if (keyCode == -7) {
                state = shopReturn;
            } else if (action == FIRE || keyCode == -6) {
                openSms(shopIndex, SHOP);
            }
            break;
        case SMS:
            smsKey(keyCode, action);
            break;
        case PASSED:
            if (action == FIRE || keyCode == -6) {
                // After level 45 the story screen follows; otherwise startLevel may stop at the
                // trial gate.
                if (level == LEVELS) {
                    state = STORY;
                } else {
                    startLevel(level + 1);
                }
            }
            break;
        case GAMEOVER:
            state = MENU;
            break;
        case STORY:
            // Finishing the game saves the score here, as update does on game over.
            saveScore();
            state = MENU;
            break;
        }
    }

    // 上下键在 count 项之间循环移动
    private int select(int index, int count, int action) {
        // The index wraps in both directions: with count 9, UP from 0 gives 8 and DOWN from 8
        // gives 0; any other action keeps the index.
        if (action == UP) {
            return (index + count - 1) % count;
        } else if (action == DOWN) {
            return (index + 1) % count;
        }
        return index;
    }

    // 以到达的关作为名字记录得分
    private void saveScore() {
        // For example, a game that reached level 7 is saved under the name LV7.
        HighScores.getInstance().addScore("LV" + level, score);
    }

    private void playKey(int keyCode, int action) {
        // Keys 1, 3 and 9 use items 0, 1 and 2, star opens the shop and pound opens the training
        // pages; every other key falls through to cursor movement.
        switch (keyCode) {
        case -7:
            showMenu();
            return;
        case KEY_STAR:
            openShop(PLAY);
            return;
        case KEY_POUND:
            openPages(TRAINING, PLAY);
            return;
        case KEY_NUM1:
            if (useItem(0)) {
                hint = findMove();
            }
            return;
        case KEY_NUM3:
            // The mine check comes first, so no item is spent while a mine is already armed; the
            // new mine goes on the cursor cell.
            if (mineX < 0 && useItem(1)) {
                mineX = curX;
                mineY = curY;
                mineTime = MINE_TIME;
            }
            return;
        case KEY_NUM9:
            if (useItem(2)) {
                // Refills the timer to the full 60 s.
                timeLeft = LEVEL_TIME;
            }
            return;
        }
        if (action == UP && curY > 0) {
            curY--;
        } else if (action == DOWN && curY < GRID_ROWS - 1) {
            curY++;
        } else if (action == LEFT && curX > 0) {
            curX--;
        } else if (action == RIGHT && curX < GRID_COLS - 1) {
            curX++;
        } else if (action == FIRE) {
            // Only orthogonal neighbours (Manhattan distance 1) can be swapped; a swap that makes
            // no line is undone, the selection is dropped in either case, and a valid swap starts
            // the cascade at step 1.
            if (selX >= 0 && Math.abs(selX - curX) + Math.abs(selY - curY) == 1) {
                swap(selX, selY, curX, curY);
                hint = null;
                if (findLines() == null) {
                    swap(selX, selY, curX, curY);
                } else {
                    resolve(1);
                }
                selX = -1;
            } else if (selX == curX && selY == curY) {
                selX = -1;
            } else {
                // Choosing a cell that isn't adjacent moves the selection there.
                selX = curX;
                selY = curY;
            }
        }
    }

    // 道具数目大于 0 时使用一个并保存
    private boolean useItem(int slot) {
        ShopData shop = ShopData.getInstance();
        // When the count is zero or less it is left untouched and the item has no effect.
        if (shop.getValue(slot) <= 0) {
            return false;
        }
        shop.setValue(slot, shop.getValue(slot) - 1);
        return true;
    }

    private void choosePause() {
        switch (pauseIndex) {
        case PAUSE_RESUME:
            state = PLAY;
            break;
        case PAUSE_SHOP:
            openShop(PAUSE);
            break;
        case PAUSE_HELP:
            openPages(HELP, PAUSE);
            break;
        case PAUSE_SOUND:
            switchSound();
            break;
        case PAUSE_MAIN_MENU:
            state = MENU;
            break;
        }
    }

    // 打开旅行课堂、帮助或关于的第一页
    private void openPages(int pages, int from) {
        // page restarts at 0 and any pending exit question is cleared, so reopening always shows
        // the first page.
        state = pages;
        pageReturn = from;
        page = 0;
        askExit = false;
    }

    private void nextPage(int pages) {
        // page is incremented first, so with pages = 2 the first press shows page 1 and the second
        // press leaves.
        if (++page == pages) {
            leavePages();
        }
    }

    // 回到打开之处；从新游戏进入的旅行课堂之后开始第一关
    private void leavePages() {
        if (pageReturn == ASK_TRAINING) {
            newGame();
        } else {
            state = pageReturn;
        }
    }

    private void openShop(int from) {
        shopReturn = from;
        shopIndex = 0;
        state = SHOP;
    }

    // 打开道具（0-3）或正式版的短信对话框
    private void openSms(int item, int from) {
        // smsDone is cleared so the dialog opens on its prompt rather than on an earlier result.
        dialogIndex = item;
        smsReturn = from;
        smsDone = false;
        state = SMS;
    }

    private void smsKey(int keyCode, int action) {
        // Keys are ignored while a send thread runs; smsThread stays set until update sees that
        // the thread has ended.
        if (smsThread != null) {
            return;
        }
        // After a purchase any key closes the result screen; for the full version startLevel runs
        // again and reopens this dialog if ShopData slot 4 is still not 1.
        if (smsDone) {
            smsDone = false;
            if (dialogIndex == FULL_VERSION) {
                startLevel(pendingLevel);
            } else {
                state = smsReturn;
            }
        } else if (keyCode == -7) {
            state = smsReturn;
        } else if (action == FIRE || keyCode == -6) {
            // The unlock, item 3 and items 0 to 2 each have their own sender thread, and each is
            // given this canvas.
            if (dialogIndex == FULL_VERSION) {
                smsThread = new SmsSendTask(this);
            } else if (dialogIndex == 3) {
                smsThread = new BonusSmsSenderThread(this);
            } else {
                smsThread = new SmsSenderThread(this);
            }
            smsThread.start();
        }
    }

    // 短信对话框的文字：smsTemplate 填入道具、资费、条数、合计、已发送与还需发送的条数
    private String smsText() {
        // Items 0 to 2 use the pack from getPackTwo, while item 3 and the full version use the
        // pack from getPackFour.
        String[] bundle = dialogIndex == FULL_VERSION ? Strings.fullVersionText : Strings.itemBundleCounts[dialogIndex];
        SMSPackInfoVO pack = dialogIndex >= 0 && dialogIndex < 3 ? getPackTwo(this) : getPackFour(this);
        int sent = ShopData.getInstance().getValue(3);
        String text = Strings.smsTemplate;
        // Each mark character is replaced, in order, at its first occurrence by the matching
        // value, so the template must contain all six; with 2 messages needed and 1 sent the last
        // two values are 1 and 1, and with 3 sent the remainder is clamped to 0.
        String marks = "@#$%^&";
        String[] values = {bundle[0], String.valueOf(pack.getRate()), String.valueOf(pack.getSmsCount()), bundle[1],
                String.valueOf(sent), String.valueOf(Math.max(0, pack.getSmsCount() - sent))};
        for (int i = 0; i < values.length; i++) {
            int at = text.indexOf(marks.charAt(i));
            text = text.substring(0, at) + values[i] + text.substring(at + 1);
        }
        // The free-message tip is added only while no result is pending and the pack has a free
        // number.
        if (!resultPending && pack.getFreeNumber() != null) {
            text = text + Strings.freeSmsTip;
        }
        return text;
    }

    private void newGame() {
        // The score is reset only here, so it carries over from level to level.
        score = 0;
        startLevel(1);
    }

    /**
     * 开始第 n 关，下一关只从这里开始。
     */
    private void startLevel(int n) {
        // Levels above 5 need ShopData slot 4 to equal 1; otherwise the level is remembered and
        // the unlock dialog opens, returning to the menu if it is declined.
        if (n > TRIAL_LEVELS && ShopData.getInstance().getValue(4) != 1) {
            pendingLevel = n;
            openSms(FULL_VERSION, MENU);
            return;
        }
        level = n;
        timeLeft = LEVEL_TIME;
        taskTarget = 3 + level;
        for (int t = 0; t < 3; t++) {
            boolean used;
            // Three distinct kinds are picked by redrawing on any repeat, which ends quickly with
            // 7 kinds.
            do {
                taskKinds[t] = random.nextInt(KINDS);
                used = false;
                for (int u = 0; u < t; u++) {
                    used |= taskKinds[u] == taskKinds[t];
                }
            } while (used);
            taskCounts[t] = 0;
            butterflyY[t] = -30;
        }
        // Levels 5, 10 and so on up to 45 carry an antique.
        antiqueWaiting = level % 5 == 0;
        mineX = -1;
        hint = null;
        selX = -1;
        newBoard();
        state = PLAY;
    }

    // 新的宝石盘：没有现成的连线，至少有一步可走；每 5 关最上一行放一块古董碎片
    private void newBoard() {
        do {
            // Cells are filled column by column from the top, so the two cells to the left and the
            // two above are already set, and a kind that would complete a triple with either pair
            // is redrawn.
            for (int x = 0; x < GRID_COLS; x++) {
                for (int y = 0; y < GRID_ROWS; y++) {
                    int k;
                    do {
                        k = random.nextInt(KINDS);
                    } while ((x > 1 && board[x - 1][y] == k && board[x - 2][y] == k)
                            || (y > 1 && board[x][y - 1] == k && board[x][y - 2] == k));
                    board[x][y] = k;
                }
            }
            if (antiqueWaiting) {
                // The antique replaces a gem in the top row, which can't create a line because
                // findLines skips it.
                board[random.nextInt(GRID_COLS)][0] = ANTIQUE;
            }
        } while (findMove() == null);
    }

    private void swap(int x1, int y1, int x2, int y2) {
        int k = board[x1][y1];
        board[x1][y1] = board[x2][y2];
        board[x2][y2] = k;
    }

    // 标出横排或竖排 3 个以上相同的宝石，没有则返回 null
    private boolean[][] findLines() {
        // Each cell checks the next two cells to its right and below, so a run of four is marked
        // by two overlapping triples and a crossing cell is marked only once, which means clear
        // counts it once.
        boolean[][] marked = new boolean[GRID_COLS][GRID_ROWS];
        boolean any = false;
        for (int x = 0; x < GRID_COLS; x++) {
            for (int y = 0; y < GRID_ROWS; y++) {
                int k = board[x][y];
                if (k == ANTIQUE) {
                    continue;
                }
                if (x + 2 < GRID_COLS && board[x + 1][y] == k && board[x + 2][y] == k) {
                    marked[x][y] = marked[x + 1][y] = marked[x + 2][y] = any = true;
                }
                if (y + 2 < GRID_ROWS && board[x][y + 1] == k && board[x][y + 2] == k) {
                    marked[x][y] = marked[x][y + 1] = marked[x][y + 2] = any = true;
                }
            }
        }
        return any ? marked : null;
    }

    // 找一步能连线的交换，没有则返回 null
    private int[] findMove() {
        for (int x = 0; x < GRID_COLS; x++) {
            for (int y = 0; y < GRID_ROWS; y++) {
                // d = 0 tries the right neighbour and d = 1 the one below, which covers every
                // adjacent pair once; each trial swap is undone at once, so the board is left as
                // it was found.
                for (int d = 0; d < 2; d++) {
                    int x2 = x + 1 - d;
                    int y2 = y + d;
                    if (x2 < GRID_COLS && y2 < GRID_ROWS) {
                        swap(x, y, x2, y2);
                        boolean line = findLines() != null;
                        swap(x, y, x2, y2);
                        if (line) {
                            return new int[] {x, y, x2, y2};
                        }
                    }
                }
            }
        }
        return null;
    }

    // 消除连线并连锁消除，古董碎片到达最下一行时掉出；没有可走的步时重新布盘
    private void resolve(int step) {
        // Each pass first drops any antique in the bottom row and refills, then clears lines; step
        // grows by one for each clearance, so the first clearance scores 10 per gem, the next
        // cascade 20, and so on.
        while (true) {
            boolean dropped = false;
            for (int x = 0; x < GRID_COLS; x++) {
                if (board[x][GRID_ROWS - 1] == ANTIQUE) {
                    board[x][GRID_ROWS - 1] = EMPTY;
                    // The counter index is level / 5, for example 2 on level 10, which matches
                    // gallery slot i + 1 in paint.
                    GameConfig2.getInstance().incrementCounter(level / 5, 0);
                    score += 500;
                    antiqueWaiting = false;
                    dropped = true;
                }
            }
            if (dropped) {
                fall();
                continue;
            }
            boolean[][] marked = findLines();
            if (marked == null) {
                break;
            }
            clear(marked, step++);
        }
        // A board with no move left is regenerated.
        if (findMove() == null) {
            newBoard();
        }
        boolean done = true;
        // The level passes once every task has reached its target, and the bonus is 10 per whole
        // second left, so 23.4 s left gives 230.
        for (int t = 0; t < 3; t++) {
            done &= taskCounts[t] == taskTarget;
        }
        if (done && state == PLAY) {
            score += 10 * (int) (timeLeft / 1000);
            state = PASSED;
        }
    }

    // 消除标出的宝石：每个 10 分乘以连锁的步数，计入任务与幸运宝石，然后落下补充
    private void clear(boolean[][] marked, int step) {
        for (int x = 0; x < GRID_COLS; x++) {
            for (int y = 0; y < GRID_ROWS; y++) {
                if (marked[x][y]) {
                    // Each marked gem is worth 10 * step, and a gem of the level's lucky kind,
                    // level % 7, adds 1 s, capped at 60 s.
                    int k = board[x][y];
                    board[x][y] = EMPTY;
                    score += 10 * step;
                    if (k == level % KINDS) {
                        timeLeft = Math.min(LEVEL_TIME, timeLeft + 1000);
                    }
                    for (int t = 0; t < 3; t++) {
                        // Counts stop at the target, and the clear that reaches it adds 100 and
                        // launches that task's butterfly once; because the task kinds are
                        // distinct, a gem counts for at most one task.
                        if (taskKinds[t] == k && taskCounts[t] < taskTarget && ++taskCounts[t] == taskTarget) {
                            score += 100;
                            butterflyY[t] = 36;
                        }
                    }
                }
            }
        }
        fall();
    }

    // 宝石落下，空格从上方补充新的宝石
    private void fall() {
        // Compacts each column downward while keeping its order, then fills the top with random
        // kinds; any new lines this makes are cleared by the resolve loop.
        for (int x = 0; x < GRID_COLS; x++) {
            int to = GRID_ROWS - 1;
            for (int y = GRID_ROWS - 1; y >= 0; y--) {
                if (board[x][y] != EMPTY) {
                    board[x][to--] = board[x][y];
                }
            }
            for (; to >= 0; to--) {
                board[x][to] = random.nextInt(KINDS);
            }
        }
    }

    // 定时地雷爆炸：消除周围 3x3 的宝石（古董碎片除外）
    private void explodeMine() {
        boolean[][] marked = new boolean[GRID_COLS][GRID_ROWS];
        // The 3 x 3 area is clipped at the board edges, so a mine at (0, 0) clears only 2 x 2.
        for (int x = Math.max(0, mineX - 1); x <= Math.min(GRID_COLS - 1, mineX + 1); x++) {
            for (int y = Math.max(0, mineY - 1); y <= Math.min(GRID_ROWS - 1, mineY + 1); y++) {
                marked[x][y] = board[x][y] != ANTIQUE;
            }
        }
        boomX = mineX;
        boomY = mineY;
        // The blast picture lasts 500 ms, and paint picks frame 4 - boomTime / 125, so a boomTime
        // of 300 gives frame 2.
        boomTime = 500;
        mineX = -1;
        hint = null;
        // The blast itself scores at step 1, and the cascades it triggers score from step 2.
        clear(marked, 1);
        resolve(2);
    }

    // 2/4/6/8/5 与方向键、确定键
    private int action(int keyCode) {
        // Keypad digits map to directions and 5 to FIRE; the soft keys -6 and -7 return 0 so that
        // they match no action, and the IllegalArgumentException that getGameAction throws for an
        // invalid code also yields 0.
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
        case MENU_NEW_GAME:
            // New Game first asks whether to see the training pages.
            state = ASK_TRAINING;
            break;
        case MENU_TRAINING:
            openPages(TRAINING, MENU);
            break;
        case MENU_GALLERY:
            state = GALLERY;
            break;
        case MENU_SCORES:
            state = SCORES;
            break;
        case MENU_HELP:
            openPages(HELP, MENU);
            break;
        case MENU_ABOUT:
            openPages(ABOUT, MENU);
            break;
        case MENU_SHOP:
            openShop(MENU);
            break;
        case MENU_SOUND:
            switchSound();
            break;
        case MENU_EXIT:
            midlet.destroyApp(true);
            break;
        }
    }

    private void switchSound() {
        // The new setting is saved through GameConfig, and the background player is stopped or
        // restarted to match it.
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
        // The canvas is first filled with black, so that screens whose images don't cover it leave
        // nothing behind from the last frame.
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
        case MENU:
            g.drawImage(ic.getMenuBgs()[0], 0, 0, TOP_LEFT);
            // Nine rows are drawn 26 px apart from y 50, with the highlight image one pixel above
            // the selected row.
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
        case PLAY:
            paintPlay(g, ic);
            break;
        case PAUSE:
            // Pause, pass and game over draw the game underneath their overlay.
            paintPlay(g, ic);
            g.drawImage(ic.getPauseBg(), getWidth() / 2, 60, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < 5; i++) {
                int y = 80 + i * 30;
                if (i == pauseIndex) {
                    g.drawImage(ic.getMenuBos()[1], getWidth() / 2, y - 3, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(ic.getPauseWords()[i], getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case PASSED:
            paintPlay(g, ic);
            g.drawImage(ic.getPassLayer(), getWidth() / 2, 100, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(ic.getPassLayerNum(), getWidth() / 2, 150, Graphics.TOP | Graphics.HCENTER);
            drawText(g, "LV " + level + "  " + score, 150);
            break;
        case GAMEOVER:
            paintPlay(g, ic);
            g.drawImage(ic.getGameOver(), getWidth() / 2, 100, Graphics.TOP | Graphics.HCENTER);
            drawText(g, String.valueOf(score), 190);
            break;
        case ASK_TRAINING:
            g.drawImage(ic.getMenuBgs()[0], 0, 0, TOP_LEFT);
            drawText(g, Strings.enterTrainingPrompt, 140);
            drawSoftKeys(g, Strings.yes, Strings.no);
            break;
        case TRAINING:
            g.drawImage(ic.getGameBackgrounds()[0], 0, 0, TOP_LEFT);
            g.drawImage(ic.getTeacher(), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(ic.getTeacherSide(), getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            if (askExit) {
                drawText(g, Strings.exitTrainingPrompt, 140);
                drawSoftKeys(g, Strings.yes, Strings.no);
            } else {
                g.drawImage(ic.getLayer(), 0, 0, TOP_LEFT);
                drawWrapped(g, Strings.introLines[page], 8, 8, getWidth() - 16);
            }
            break;
        case HELP:
            g.drawImage(ic.getMenuBgs()[3], 0, 0, TOP_LEFT);
            drawWrapped(g, page == 0 ? Strings.controlsHelp : Strings.itemHelpTexts[page - 1], 8, 8, getWidth() - 16);
            break;
        case ABOUT:
            g.drawImage(ic.getMenuBgs()[3], 0, 0, TOP_LEFT);
            if (page == 0) {
                for (int i = 0; i < Strings.aboutLines.length; i++) {
                    drawText(g, Strings.aboutLines[i], 60 + i * 2 * font.getHeight());
                }
            } else {
                drawWrapped(g, Strings.creditsText, 8, 8, getWidth() - 16);
            }
            break;
        case SCORES:
            HighScores hs = HighScores.getInstance();
            // Ten entries are drawn 24 px apart from y 40.
            String[] scores = {hs.getScore1(), hs.getScore2(), hs.getScore3(), hs.getScore4(), hs.getScore5(),
                    hs.getScore6(), hs.getScore7(), hs.getScore8(), hs.getScore9(), hs.getScore10()};
            g.drawImage(ic.getMenuBgs()[3], 0, 0, TOP_LEFT);
            for (int i = 0; i < scores.length; i++) {
                drawText(g, (i + 1) + ".  " + scores[i], 40 + i * 24);
            }
            break;
        case GALLERY:
            g.drawImage(ic.getAntiqueBgs()[0], 0, 0, TOP_LEFT);
            // The 3 x 3 grid puts slot 4 at x 30 + 70 = 100 and y 40 + 80 = 120; counter i + 1 is
            // the one resolve raises on level 5 * (i + 1), so a picture appears once that antique
            // has been collected.
            for (int i = 0; i < 9; i++) {
                int x = 30 + i % 3 * 70;
                int y = 40 + i / 3 * 80;
                int count = GameConfig2.getInstance().getCounter(i + 1);
                g.drawImage(ic.getAntiqueBgs()[1], x, y, TOP_LEFT);
                if (count > 0) {
                    g.drawImage(ic.getAntiques()[i], x + 8, y + 8, TOP_LEFT);
                    g.setColor(0xffffff);
                    g.drawString("x" + count, x + 20, y + 44, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
        case SHOP:
            g.drawImage(ic.getMenuBgs()[1], 0, 0, TOP_LEFT);
            drawText(g, Strings.shopTitle, 10);
            // Only the first three entries show a count.
            for (int i = 0; i < 4; i++) {
                int y = 40 + i * 56;
                if (i == shopIndex) {
                    g.setColor(0x3060c0);
                    g.fillRect(4, y - 2, getWidth() - 8, 52);
                }
                drawText(g, Strings.itemNames[i] + (i < 3 ? " x" + ShopData.getInstance().getValue(i) : ""), y);
                drawWrapped(g, Strings.itemPriceTexts[i], 8, y + font.getHeight(), getWidth() - 16);
            }
            drawSoftKeys(g, Strings.buyButtons[0], Strings.smsButtons[1]);
            break;
        case SMS:
            g.drawImage(ic.getMenuBgs()[2], 0, 0, TOP_LEFT);
            // While a send runs, the dialog shows progress, and after a success it shows the
            // result; otherwise it shows the prompt, where the unlock dialog puts
            // fullVersionText[0] above the message text, placed at the y that drawWrapped returns.
            if (smsThread != null) {
                drawWrapped(g, Strings.smsSendingText, 8, 40, getWidth() - 16);
            } else if (smsDone) {
                drawText(g, Strings.buyButtons[1], 100);
            } else {
                int y = 8;
                if (dialogIndex == FULL_VERSION) {
                    y = drawWrapped(g, Strings.fullVersionText[0], 8, y, getWidth() - 16);
                }
                drawWrapped(g, smsText(), 8, y, getWidth() - 16);
                drawSoftKeys(g, Strings.smsButtons[0], Strings.smsButtons[1]);
            }
            break;
        case STORY:
            g.drawImage(ic.getPassAllLayers()[0], 0, 0, TOP_LEFT);
            g.drawImage(ic.getPassAllLayers()[1], getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < Strings.storyLines.length; i++) {
                drawText(g, Strings.storyLines[i], 120 + i * font.getHeight());
            }
            break;
        }
    }

    private void paintPlay(Graphics g, ImageCache ic) {
        SpriteCache sc = SpriteCache.getInstance();
        g.drawImage(ic.getGameBackgrounds()[0], 0, 0, TOP_LEFT);
        // 计时条
        g.drawImage(ic.getScheduleBg(), 18, 2, TOP_LEFT);
        // The clip width scales the bar with the time left, so a 150 px bar at 30 of 60 s shows 75
        // px; the clip is reset straight after so that later drawing isn't cut off.
        g.setClip(20, 4, (int) (ic.getSchedule().getWidth() * timeLeft / LEVEL_TIME), 10);
        g.drawImage(ic.getSchedule(), 20, 4, TOP_LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
        // 等级与得分
        g.setColor(0xffffff);
        g.drawString("LV " + level, 4, 18, TOP_LEFT);
        g.drawImage(ic.getScore(), 120, 17, TOP_LEFT);
        g.drawString(String.valueOf(score), getWidth() - 4, 18, Graphics.TOP | Graphics.RIGHT);
        // 任务栏
        sc.getTaskbarSprite().setPosition(4, 36);
        sc.getTaskbarSprite().paint(g);
        for (int t = 0; t < 3; t++) {
            int k = taskKinds[t];
            // A completed task shows its gem from the gemBws images.
            g.drawImage(taskCounts[t] == taskTarget ? ic.getGemBws()[k] : ic.getGems()[k], 8 + t * 50, 38, TOP_LEFT);
            g.setColor(0xffffff);
            g.drawString(taskCounts[t] + "/" + taskTarget, 30 + t * 50, 40, TOP_LEFT);
        }
        // 宝石盘
        for (int x = 0; x < GRID_COLS; x++) {
            for (int y = 0; y < GRID_ROWS; y++) {
                if (board[x][y] == ANTIQUE) {
                    // Antique images are indexed by level / 5 - 1, giving 0 on level 5, and cell
                    // (2, 3) lands at x 52, y 136.
                    g.drawImage(ic.getAntiques()[level / 5 - 1], BOARD_X + x * CELL, BOARD_Y + y * CELL, TOP_LEFT);
                } else if (board[x][y] != EMPTY) {
                    // Each cell has its own sprite, whose action is set to the gem kind before it
                    // is drawn.
                    Sprite gem = sc.getGemGrid()[x][y];
                    gem.setAction(board[x][y]);
                    gem.setPosition(BOARD_X + x * CELL, BOARD_Y + y * CELL);
                    gem.paint(g);
                }
            }
        }
        if (hint != null) {
            g.drawImage(ic.getLookTips()[0], BOARD_X + hint[0] * CELL + 2, BOARD_Y + hint[1] * CELL + 2, TOP_LEFT);
            g.drawImage(ic.getLookTips()[0], BOARD_X + hint[2] * CELL + 2, BOARD_Y + hint[3] * CELL + 2, TOP_LEFT);
        }
        if (mineX >= 0) {
            sc.getTimeBoomSprite().setPosition(BOARD_X + mineX * CELL, BOARD_Y + mineY * CELL);
            sc.getTimeBoomSprite().paint(g);
        }
        if (boomTime > 0) {
            g.drawImage(ic.getBooms()[(int) (4 - boomTime / 125)], BOARD_X + boomX * CELL + CELL / 2,
                    BOARD_Y + boomY * CELL + CELL / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (selX >= 0) {
            // The selection frame and the cursor frame are drawn 3 px up and to the left of their
            // cell.
            g.drawImage(ic.getCurSizes()[0], BOARD_X + selX * CELL - 3, BOARD_Y + selY * CELL - 3, TOP_LEFT);
        }
        g.drawImage(ic.getCurColors()[0], BOARD_X + curX * CELL - 3, BOARD_Y + curY * CELL - 3, TOP_LEFT);
        // 道具栏与幸运宝石
        for (int i = 0; i < 3; i++) {
            // Item counts for slots 0 to 2 are drawn in a column at x 200, 56 px apart, with the
            // lucky gem of kind level % 7 below them.
            g.drawImage(ic.getHelps()[i], 200, BOARD_Y + i * 56, TOP_LEFT);
            g.setColor(0xffffff);
            g.drawString("x" + ShopData.getInstance().getValue(i), 220, BOARD_Y + i * 56 + 40, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(ic.getGems()[level % KINDS], 210, 236, TOP_LEFT);
        for (int t = 0; t < 3; t++) {
            // Butterflies are drawn last, so they appear over the task bar.
            if (butterflyY[t] > -30) {
                Sprite butterfly = sc.getButterflySprites()[taskKinds[t]];
                butterfly.setPosition(8 + t * 50, butterflyY[t]);
                butterfly.paint(g);
            }
        }
    }

    // 左右软键的文字
    private void drawSoftKeys(Graphics g, String left, String right) {
        g.setColor(0xffffff);
        g.drawString(left, 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // 按宽度折行绘制白字，返回下一行的 y
    private int drawWrapped(Graphics g, String text, int x, int y, int width) {
        g.setColor(0xffffff);
        int start = 0;
        // Wraps greedily by character: a line ends before the character that would push it past
        // width, which suits text without spaces; the end-of-text test comes first so nothing is
        // measured past the end, and empty text draws nothing and returns y unchanged.
        for (int end = 1; end <= text.length(); end++) {
            if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > width) {
                g.drawSubstring(text, start, end - start, x, y, TOP_LEFT);
                y += font.getHeight();
                start = end;
            }
        }
        return y;
    }

    // 居中绘制一行白字
    private void drawText(Graphics g, String text, int y) {
        g.setColor(0xffffff);
        g.drawString(text, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    static SMSPackInfoVO getPackTwo(HqxbGameCanvas canvas) {
        // The pack info is read once and cached on the canvas; these static accessors give other
        // classes in the package access to the canvas's private fields.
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
            // Any exception while opening, building or sending gives false after being logged, and
            // the connection is closed in every case, with errors on close ignored.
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
