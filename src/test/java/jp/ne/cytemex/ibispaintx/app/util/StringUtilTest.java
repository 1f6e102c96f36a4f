package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void splitLineTakesEachBreakOnce() {
        String[] expected = {"a", "b", "", "c"};
        assertArrayEquals(expected, StringUtil.splitLine("a\r\nb\n\rc"));
        assertArrayEquals(expected, StringUtil.splitLine("a\nb\n\nc"));
        assertArrayEquals(expected, StringUtil.splitLine("a\r\nb\r\n\r\nc"));
    }
}
