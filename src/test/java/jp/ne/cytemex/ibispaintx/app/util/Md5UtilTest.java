/*
 * Checks that Md5Util gives the same upper-case hex MD5 digest for the three ASCII bytes of "abc",
 * whether they are passed as a byte array or written to a file in the app's cache directory and
 * hashed from there.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {
    @Test
    public void md5OfBytesAndOfFile() throws Exception {
        byte[] data = "abc".getBytes(StandardCharsets.US_ASCII);
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5OfBytes(data));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        // The file holds exactly the same bytes, so both calls must return the same digest.
        Files.write(file.toPath(), data);
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5OfFile(file));
    }
}
