package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
    @Test
    public void namedImageIsGivenAsPixelsAndAsItsFile() {
        int[] pixels = ResourceUtil.getResourceImagePixels("brush_stamp_star.png");
        assertEquals(32, pixels[0]);
        assertEquals(32, pixels[1]);
        assertEquals(32 * 32 + 2, pixels.length);
        // the shape fills the centre; the corners stay transparent
        assertEquals(0xFFE6781E, pixels[2 + 16 * 32 + 16]);
        assertEquals(0, pixels[2]);

        byte[] data = ResourceUtil.getResourceImageData("brush_stamp_star.png");
        assertArrayEquals(pixels, ResourceUtil.getImagePixelsFromBinary(data));
    }

    @Test
    public void unknownNameGivesNull() {
        assertNull(ResourceUtil.getResourceImagePixels("brush_stamp_star"));
        assertNull(ResourceUtil.getResourceImageData("unknown.png"));
    }
}
