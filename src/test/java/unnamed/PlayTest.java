/*
 * Plays level 1 in the headless host. Each test starts a new game through GameHost, zeroes the
 * score and lays out a known board. It then moves the cursor and swaps with digit keys, and checks
 * the canvas's fields and the RMS stores. Digits are sent as their character codes, so '5' is the
 * same code, 53, as FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private static final int PLAY = 3, PAUSE = 4, PASSED = 11, GAMEOVER = 12;
    // no line, a move left after each scenario below whatever falls in from the top
    private static final String[] BOARD = {"16300536", "43052133", "63630342", "65320510",
                                           "03355023", "26464416", "01610154", "30643615"};
    // swapping (2,6) and (2,7) lines up three 6s in the bottom row
    private static final String[] LINE = {"16300536", "43052133", "63630342", "65320510",
                                          "03355023", "26464416", "01610154", "66043615"};
    private Object canvas;

    @Before
    public void startLevelOne() throws Exception {
        canvas = GameHost.newGame();
        assertEquals(PLAY, GameHost.getInt(canvas, "state"));
        GameHost.set(canvas, "score", new Integer(0));
    }

    /**
     * From the top-left cursor, two 6s and six 8s reach (2,6) and 5 selects it; 8 then 5 picks
     * (2,7) below and swaps the two cells.
     */
    private int[][] swapBottomOfThirdColumn(String[] rows) throws Exception {
        int[][] board = GameHost.board(canvas, rows);
        GameHost.keys("668888885");
        GameHost.keys("85");
        return board;
    }

    @Test
    public void swapThatMakesALineClearsItAndScores() throws Exception {
        // With LINE, the swap puts 6,6,6 in cells 0-2 of the bottom row. Once they clear, the
        // row-6 gems 0 and 1 and the swapped-up 0 drop into those cells, which is what the asserts
        // check.
        int[][] board = swapBottomOfThirdColumn(LINE);
        assertTrue(GameHost.getInt(canvas, "score") >= 30);
        assertEquals(0, board[0][7]);
        assertEquals(1, board[1][7]);
        assertEquals(0, board[2][7]);
    }

    @Test
    public void swapThatMakesNoLineIsUndone() throws Exception {
        int[][] board = GameHost.board(canvas, BOARD);
        // Selects (0,0), steps right and swaps it with (1,0). The 1 and 6 make no line, so the
        // pair is put back and nothing scores.
        GameHost.keys("565");
        assertEquals(1, board[0][0]);
        assertEquals(6, board[1][0]);
        assertEquals(0, GameHost.getInt(canvas, "score"));
    }

    @Test
    public void fallingGemsThatLineUpClearAgainAtDoubleScore() throws Exception {
        String[] rows = (String[]) LINE.clone();
        // Here the first line's fall brings 0, 4, 4 down. The 4 already at (3,7) completes 4,4,4,
        // a second line that must score at least double, 60.
        rows[6] = "04610154";
        rows[7] = "66443615";
        int[][] board = swapBottomOfThirdColumn(rows);
        assertTrue(GameHost.getInt(canvas, "score") >= 30 + 60);
        assertEquals(0, board[0][7]);
    }

    @Test
    public void finishingTheTasksPassesTheLevel() throws Exception {
        int target = GameHost.getInt(canvas, "taskTarget");
        // The 6-task is three short of its target, so the three cleared 6s finish it while the
        // other two tasks are already met.
        GameHost.set(canvas, "taskKinds", new int[] {6, 1, 2});
        GameHost.set(canvas, "taskCounts", new int[] {target - 3, target, target});
        swapBottomOfThirdColumn(LINE);
        assertEquals(PASSED, GameHost.getInt(canvas, "state"));
        assertTrue(GameHost.getInt(canvas, "score") >= 30 + 100);
        GameHost.key(GameHost.FIRE);
        assertEquals(PLAY, GameHost.getInt(canvas, "state"));
        assertEquals(2, GameHost.getInt(canvas, "level"));
    }

    @Test
    public void clockRunningOutEndsTheGameAndSavesTheScore() throws Exception {
        GameHost.set(canvas, "score", new Integer(1234));
        // With one millisecond left, the clock runs out on the next update; the saved record is
        // the UTF string of level and score.
        GameHost.set(canvas, "timeLeft", new Long(1));
        GameHost.waitFor("game over", new GameHost.Check() {
            public boolean ok() throws Exception {
                return GameHost.getInt(canvas, "state") == GAMEOVER;
            }
        });
        RecordStore rs = RecordStore.openRecordStore("HQXBGAMEREM_A", false);
        assertEquals("LV1|1234", new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF());
    }

    @Test
    public void itemsWorkOnlyWhileTheirCountIsAboveZeroAndSaveTheLowerCount() throws Exception {
        for (int slot = 0; slot < 3; slot++) {
            // Empties all three item slots so that the first item presses must do nothing.
            GameHost.call("unnamed.ShopData", "setValue", new Object[] {new Integer(slot), new Integer(0)});
        }
        int[][] board = GameHost.board(canvas, BOARD);
        GameHost.set(canvas, "timeLeft", new Long(5000));
        // Seven 8s put the cursor at (0,7), then the item keys 3, 1 and 9 are tried with no items.
        GameHost.keys("88888883");
        GameHost.keys("19");
        assertNull(GameHost.get(canvas, "hint"));
        assertEquals(-1, GameHost.getInt(canvas, "mineX"));
        assertTrue(((Long) GameHost.get(canvas, "timeLeft")).longValue() <= 5000);

        for (int slot = 0; slot < 3; slot++) {
            GameHost.call("unnamed.ShopData", "setValue", new Object[] {new Integer(slot), new Integer(2)});
        }
        GameHost.keys("1");
        int[] hint = (int[]) GameHost.get(canvas, "hint");
        assertNotNull(hint);
        assertEquals(1, Math.abs(hint[0] - hint[2]) + Math.abs(hint[1] - hint[3]));
        GameHost.keys("9");
        assertTrue(((Long) GameHost.get(canvas, "timeLeft")).longValue() > 50000);
        // the mine at the bottom left corner clears the four cells of its 3x3 that lie on the board
        GameHost.keys("3");
        assertEquals(0, GameHost.getInt(canvas, "mineX"));
        assertEquals(7, GameHost.getInt(canvas, "mineY"));
        // Each slot went from 2 to 1, and the lower count is already in record 1 of the shop
        // store.
        assertEquals(1, GameHost.storeInts("HQXBGAMESHOP", 5)[0]);
        assertEquals(1, GameHost.storeInts("HQXBGAMESHOP", 5)[1]);
        assertEquals(1, GameHost.storeInts("HQXBGAMESHOP", 5)[2]);
        GameHost.waitFor("the mine", new GameHost.Check() {
            public boolean ok() throws Exception {
                return GameHost.getInt(canvas, "mineX") == -1;
            }
        });
        // With (0,6), (1,6), (0,7) and (1,7) cleared, columns 0 and 1 take the 2 and 6 of BOARD's
        // row 5, while column 2 keeps its 6. Four cleared gems give the score of at least 40.
        assertEquals(2, board[0][7]);
        assertEquals(6, board[1][7]);
        assertEquals(6, board[2][7]);
        assertTrue(GameHost.getInt(canvas, "score") >= 40);
    }

    @Test
    public void antiqueDroppingOutOfTheBottomRowIsCollected() throws Exception {
        // Setting level 4 and pressing FIRE in PASSED starts level 5 for this test.
        GameHost.set(canvas, "level", new Integer(4));
        GameHost.set(canvas, "state", new Integer(PASSED));
        GameHost.key(GameHost.FIRE);
        assertEquals(5, GameHost.getInt(canvas, "level"));
        String[] rows = (String[]) LINE.clone();
        // The antique 7 sits above the 6 at (0,7). Clearing the bottom line drops it into the
        // bottom row, and collecting it bumps int 0 of the task store.
        rows[6] = "71610154";
        swapBottomOfThirdColumn(rows);
        assertEquals(1, GameHost.storeInts("HQXBGAMETASK", 9)[0]);
        assertTrue(GameHost.getInt(canvas, "score") >= 530);
    }

    @Test
    public void pauseStopsTheClockUntilResumedAndItsMainMenuEntryLeaves() throws Exception {
        GameHost.key(GameHost.RIGHT_SOFT);
        assertEquals(PAUSE, GameHost.getInt(canvas, "state"));
        long time = ((Long) GameHost.get(canvas, "timeLeft")).longValue();
        Thread.sleep(300);
        assertEquals(time, ((Long) GameHost.get(canvas, "timeLeft")).longValue());
        GameHost.key(GameHost.FIRE);
        assertEquals(PLAY, GameHost.getInt(canvas, "state"));
        // showMenu is called by reflection as a public method and also lands in PAUSE; four 8s and
        // FIRE then choose the entry that leaves for the main menu.
        canvas.getClass().getMethod("showMenu", new Class[0]).invoke(canvas, new Object[0]);
        assertEquals(PAUSE, GameHost.getInt(canvas, "state"));
        GameHost.keys("88885");
        assertEquals(0, GameHost.getInt(canvas, "state"));
    }
}
