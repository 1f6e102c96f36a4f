/*
 * Checks that splitLine treats "\r\n" as one break but "\n\r" as two, which leaves an empty line
 * between "b" and "c".
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void splitLineTakesEachBreakOnce() {
        assertArrayEquals(new String[] {"a", "b", "", "c"}, StringUtil.splitLine("a\r\nb\n\rc"));
    }
}
