/*
 * Looks up getPackInfo by reflection once the host runs, then checks the fields of two packs and
 * that bad arguments are refused. Exceptions thrown inside the method arrive wrapped in
 * InvocationTargetException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The SMS pack reader, run under the host's MIDlet class loader as on a phone (it reads /dcn.bin). */
public class SMSPackInfoReaderTest {
    private Method getPackInfo;

    @Before
    public void loadTheReader() throws Exception {
        GameHost.start(GameHost.LEFT_SOFT);
        Class s = String.class;
        // gameClass resolves the name through the running MIDlet's loader, not through the test's
        // own classpath.
        getPackInfo = GameHost.gameClass("com.dorrevik.j2me.smspack.util.SMSPackInfoReader")
                .getMethod("getPackInfo", new Class[] {s, s, s, s, s});
    }

    private Object pack(String cpId, String gameId, String amount) throws Exception {
        // Only the two ids and the amount vary here; the third and fourth arguments are always
        // passed as null.
        return getPackInfo.invoke(null, new Object[] {cpId, gameId, null, null, amount});
    }

    private Object value(Object pack, String getter) throws Exception {
        return pack.getClass().getMethod(getter, new Class[0]).invoke(pack, new Object[0]);
    }

    @Test
    public void packsAreReadFromDcnBin() throws Exception {
        Object two = pack("101", "102", "2");
        assertEquals("1066881", value(two, "getChargeNumber"));
        assertEquals("HQXB", value(two, "getChargeContent"));
        assertEquals(new Integer(1), value(two, "getRate"));
        assertEquals(new Integer(2), value(two, "getSmsCount"));
        assertEquals("1066880", value(two, "getFreeNumber"));
        assertEquals("MF10110200000F-2", value(two, "getFreeContent"));
        // The amount sets both the SMS count and the free content's suffix: 2 gives a count of 2
        // and -2, while 4 gives 4 and -4.
        Object four = pack("101", "102", "4");
        assertEquals(new Integer(4), value(four, "getSmsCount"));
        assertEquals("MF10110200000F-4", value(four, "getFreeContent"));
    }

    @Test
    public void badIdsAndOddOrLongAmountsAreRefused() throws Exception {
        // The refused cases are a two-digit first id, a letter in that id, a null second id, the
        // odd amount 3, and the three-digit amount 100.
        String[][] bad = {{"10", "102", "2"}, {"1a1", "102", "2"}, {"101", null, "2"}, {"101", "102", "3"},
                          {"101", "102", "100"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                pack(bad[i][0], bad[i][1], bad[i][2]);
                fail("accepted " + bad[i][0] + " " + bad[i][1] + " " + bad[i][2]);
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof IllegalArgumentException);
            }
        }
    }
}
