/*
 * Checks that starting with the left soft key stores 1 as the first HQXBGAMECONFIG value and
 * leaves the canvas in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void leftSoftKeyTurnsSoundOnAndShowsTheMenuWhoseSoundEntryFlipsIt() throws Exception {
        Object canvas = GameHost.start(GameHost.LEFT_SOFT);
        assertEquals(1, GameHost.storeInts("HQXBGAMECONFIG", 1)[0]);
        assertEquals(0, GameHost.getInt(canvas, "state"));
        // Five presses of the 8 key followed by FIRE must change that stored value to 0.
        GameHost.keys("88888");
        GameHost.key(GameHost.FIRE);
        assertEquals(0, GameHost.storeInts("HQXBGAMECONFIG", 1)[0]);
        // A LEFT_SOFT press afterwards must set it back to 1.
        GameHost.key(GameHost.LEFT_SOFT);
        assertEquals(1, GameHost.storeInts("HQXBGAMECONFIG", 1)[0]);
    }
}
