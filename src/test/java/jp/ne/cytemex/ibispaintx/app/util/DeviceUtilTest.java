/*
 * Checks DeviceUtil's facts for display 0 against each other rather than against fixed numbers,
 * because the sizes depend on the Robolectric device configuration.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    @Test
    public void deviceFacts() {
        int width = DeviceUtil.getScreenWidth(0);
        int height = DeviceUtil.getScreenHeight(0);
        assertTrue(width > 0 && height > 0);
        assertTrue(DeviceUtil.getScreenRealWidth(0) >= width && DeviceUtil.getScreenRealHeight(0) >= height);
        float scale = DeviceUtil.getScreenScale(0);
        // The ppi must equal the scale times 160, truncated. A scale of 2.0 gives 320 and 1.5
        // gives 240.
        assertEquals(DeviceUtil.getScreenPpi(0), (int) (scale * 160));
        float inches = DeviceUtil.getScreenInchSize(0);
        assertTrue(inches > 1f && inches < 20f);
        assertTrue(DeviceUtil.getDeviceName().contains(Build.MODEL));
        assertTrue(DeviceUtil.getCurrentLocale().length() > 0);
    }
}
