/*
 * Exercises FileUtil's copy, move and size text on files in the application cache folder,
 * including a move whose read fails.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void copyAndMove() throws Exception {
        File source = new File(dir, "source.dat");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        File copy = new File(dir, "copy.dat");
        assertTrue(FileUtil.copyFile(source.getPath(), copy.getPath(), false));
        // With false as the third argument, copying onto the now existing copy.dat returns false.
        assertFalse(FileUtil.copyFile(source.getPath(), copy.getPath(), false));
        File moved = new File(dir, "moved.dat");
        assertTrue(FileUtil.moveFile(copy.getPath(), moved.getPath()));
        assertFalse(copy.exists());
        assertEquals(3, moved.length());
        // 2 * 1024 * 1024 = 2097152 bytes gives "2.00Mbytes". So a megabyte here is 1024 * 1024
        // bytes, and two decimals are kept.
        assertEquals("2.00Mbytes", FileUtil.getFileSizeString(2 * 1024 * 1024));
    }

    @Test
    public void failedMoveIsReportedAndLeavesNoPartialFile() {
        // the source opens but can't be read (address 0 of the process' memory)
        File target = new File(dir, "partial.dat");
        assertFalse(FileUtil.moveFile("/proc/self/mem", target.getPath()));
        // The failed move must not leave the target file behind.
        assertFalse(target.exists());
    }
}
