/*
 * Checks that starting the game with the right soft key stores 0 as the first HQXBGAMECONFIG
 * value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SilentStartTest {
    @Test
    public void rightSoftKeySavesSoundOff() throws Exception {
        GameHost.start(GameHost.RIGHT_SOFT);
        assertEquals(0, GameHost.storeInts("HQXBGAMECONFIG", 1)[0]);
    }
}
