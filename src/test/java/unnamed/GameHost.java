package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host (one start per JVM) and reaches it through
 * keys on the host's display, results in the RMS stores, and the game's own
 * objects (loaded by the host's MIDlet class loader) through reflection.
 */
final class GameHost {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53;
    /**
     * The host starts only once per JVM, so all test classes share one running game. Each test
     * resets the state it needs.
     */
    private static boolean started;

    /** Starts the game and passes the loading screen with the given soft key; returns the game canvas. */
    static Object start(int soundKey) throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "com.dalvanix.hywl.hqxb.HQXBmainMIDP"});
        }
        // After the first test the canvas is already showing, so the loading screen is skipped.
        if (screen() != null && screen().getClass().getName().equals("unnamed.HqxbGameCanvas")) {
            return screen();
        }
        waitFor("the loading screen", new Check() {
            public boolean ok() throws Exception {
                // The soft key is pressed only after ImageCache.stage reaches 100.
                return screen() != null && ((Integer) getStatic("unnamed.ImageCache", "stage")).intValue() == 100;
            }
        });
        key(soundKey);
        waitFor("the game canvas", new Check() {
            public boolean ok() {
                return screen().getClass().getName().equals("unnamed.HqxbGameCanvas");
            }
        });
        return screen();
    }

    /** From the main menu's first entry to level 1, declining the tutorial where it is offered. */
    static Object newGame() throws Exception {
        Object canvas = start(LEFT_SOFT);
        set(canvas, "state", new Integer(0));
        set(canvas, "menuIndex", new Integer(0));
        key(FIRE);
        // Any state other than 3 is taken as the tutorial offer, which the right soft key
        // declines.
        if (getInt(canvas, "state") != 3) {
            key(RIGHT_SOFT);
        }
        return canvas;
    }

    /** Lays out the board from rows of gem kinds (7 = antique fragment) and puts the cursor top left. */
    static int[][] board(Object canvas, String[] rows) throws Exception {
        int[][] board = (int[][]) get(canvas, "board");
        // Writing under the canvas lock keeps update and paint from seeing a half-laid board.
        synchronized (canvas) {
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < rows[y].length(); x++) {
                    // The board is indexed [x][y], so row "16300536" gives kind 1 at column 0 and
                    // kind 6 at column 1.
                    board[x][y] = rows[y].charAt(x) - '0';
                }
            }
        }
        set(canvas, "curX", new Integer(0));
        set(canvas, "curY", new Integer(0));
        return board;
    }

    static Object screen() {
        return display().getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses a key and waits until the host's event thread has handled it. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        final boolean[] done = new boolean[1];
        // callSerially runs after the events already queued, so reaching run shows the key was
        // handled.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // Skips the wait when run has already finished. After 5 s the wait ends without
            // failing.
            if (!done[0]) {
                done.wait(5000);
            }
        }
    }

    static void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // A char widens to its code, so '5' sends 53, the same code as FIRE.
            key(digits.charAt(i));
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The check runs before the deadline test, so a check that already holds never times out.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Class gameClass(String name) throws Exception {
        // A class of the same name loaded by the test's own loader would be a different class,
        // with its own statics.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a field holding the object's own lock, the one its update, keyPressed and paint hold. */
    static Object get(Object target, String name) throws Exception {
        synchronized (target) {
            return field(target.getClass(), name).get(target);
        }
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        synchronized (target) {
            field(target.getClass(), name).set(target, value);
        }
    }

    static Object getStatic(String className, String name) throws Exception {
        return field(gameClass(className), name).get(null);
    }

    /** Calls a public method of a game singleton, e.g. ShopData.getInstance().setValue(0, 3). */
    static Object call(String className, String method, Object[] args) throws Exception {
        Object single = gameClass(className).getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        Method[] ms = single.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            // The first public method with a matching name and argument count wins. Arguments must
            // be boxed.
            if (ms[i].getName().equals(method) && ms[i].getParameterTypes().length == args.length) {
                return ms[i].invoke(single, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Reads the ints of record 1 of a game store. */
    static int[] storeInts(String storeName, int count) throws Exception {
        // Passing false requires the store to exist already. Record ids start at 1.
        RecordStore rs = RecordStore.openRecordStore(storeName, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
