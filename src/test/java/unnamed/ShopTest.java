/*
 * Runs purchases through the shop, and the level-six unlock, using the emulator's SMS Connection.
 * Its static sent vector records each message as number|content, and its deliver flag decides
 * whether sending succeeds. Results are read from the five ints of record 1 of the shop store:
 * slots 0-2 are item counts, and slot 4 becomes 1 once the full version is bought.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ShopTest {
    private static final int MENU = 0, PLAY = 3, SHOP = 5, SMS = 6, PASSED = 11;
    private Object canvas;

    @Before
    public void openTheMenu() throws Exception {
        canvas = GameHost.start(GameHost.LEFT_SOFT);
        GameHost.set(canvas, "state", new Integer(MENU));
        // Cleared for each test so that elementAt counts only this test's messages.
        Connection.sent.removeAllElements();
    }

    /** Presses 点播 in the open dialog and waits for the sending thread to end. */
    private void send(boolean paid) throws Exception {
        Connection.deliver = paid;
        assertEquals(SMS, GameHost.getInt(canvas, "state"));
        // Left soft starts sending on a thread that clears smsThread when it ends, so results are
        // read only after that.
        GameHost.key(GameHost.LEFT_SOFT);
        GameHost.waitFor("the SMS thread", new GameHost.Check() {
            public boolean ok() throws Exception {
                return GameHost.get(canvas, "smsThread") == null;
            }
        });
    }

    private int[] buy(int item, boolean paid) throws Exception {
        int[] before = GameHost.storeInts("HQXBGAMESHOP", 5);
        // Menu entry 4 opens the shop; each 8 moves one item down, and FIRE opens that item's SMS
        // dialog.
        GameHost.set(canvas, "menuIndex", new Integer(4));
        GameHost.key(GameHost.FIRE);
        assertEquals(SHOP, GameHost.getInt(canvas, "state"));
        for (int i = 0; i < item; i++) {
            GameHost.keys("8");
        }
        GameHost.key(GameHost.FIRE);
        send(paid);
        return before;
    }

    private void reachLevelSix() throws Exception {
        GameHost.newGame();
        GameHost.set(canvas, "level", new Integer(5));
        // Passing level 5 stops at the SMS dialog instead of starting level 6, as send then
        // asserts.
        GameHost.set(canvas, "state", new Integer(PASSED));
        GameHost.key(GameHost.FIRE);
    }

    @Test
    public void buyingMagnifiersSendsTheFreeMessageFirstAndGrantsThree() throws Exception {
        GameHost.set(canvas, "resultPending", Boolean.FALSE);
        int[] before = buy(0, true);
        // The free message goes first, then the charged one. A paid magnifier order adds 3 to slot
        // 0 and leaves slot 1 alone.
        assertEquals("1066880|MF10110200000F-2", Connection.sent.elementAt(0));
        assertEquals("1066881|HQXB", Connection.sent.elementAt(1));
        int[] after = GameHost.storeInts("HQXBGAMESHOP", 5);
        assertEquals(before[0] + 3, after[0]);
        assertEquals(before[1], after[1]);
        assertEquals(0, after[3]);
        assertTrue(((Boolean) GameHost.get(canvas, "smsDone")).booleanValue());
        GameHost.key(GameHost.FIRE);
        assertEquals(SHOP, GameHost.getInt(canvas, "state"));
    }

    @Test
    public void theLuxuryPackGrantsEightOfEachItem() throws Exception {
        int[] before = buy(3, true);
        int[] after = GameHost.storeInts("HQXBGAMESHOP", 5);
        for (int i = 0; i < 3; i++) {
            assertEquals(before[i] + 8, after[i]);
        }
    }

    @Test
    public void unpaidMessagesGrantNothingAndLevelSixStaysClosed() throws Exception {
        // Setting slot 4 to 0 keeps the full version unbought for the level-six part below.
        GameHost.call("unnamed.ShopData", "setValue", new Object[] {new Integer(4), new Integer(0)});
        int[] before = buy(0, false);
        assertEquals(before[0], GameHost.storeInts("HQXBGAMESHOP", 5)[0]);
        assertEquals(SMS, GameHost.getInt(canvas, "state"));
        assertTrue(!((Boolean) GameHost.get(canvas, "smsDone")).booleanValue());
        // A failed send leaves the dialog open. Right soft backs out to the shop here, and from
        // level six's dialog it backs out to the menu with level 5 kept.
        GameHost.key(GameHost.RIGHT_SOFT);
        assertEquals(SHOP, GameHost.getInt(canvas, "state"));

        reachLevelSix();
        send(false);
        assertEquals(0, GameHost.storeInts("HQXBGAMESHOP", 5)[4]);
        GameHost.key(GameHost.RIGHT_SOFT);
        assertEquals(MENU, GameHost.getInt(canvas, "state"));
        assertEquals(5, GameHost.getInt(canvas, "level"));
    }

    @Test
    public void theFullVersionOpensLevelSix() throws Exception {
        reachLevelSix();
        send(true);
        assertEquals(1, GameHost.storeInts("HQXBGAMESHOP", 5)[4]);
        GameHost.key(GameHost.FIRE);
        assertEquals(PLAY, GameHost.getInt(canvas, "state"));
        assertEquals(6, GameHost.getInt(canvas, "level"));
    }
}
