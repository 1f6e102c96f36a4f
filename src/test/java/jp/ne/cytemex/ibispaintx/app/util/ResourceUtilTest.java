/*
 * Checks ResourceUtil's lookups of packaged images by file name. getResourceImagePixels is
 * compared against the same PNG decoded straight from the resource folder. The raw bytes from
 * getResourceImageData, decoded by getImagePixelsFromBinary, must give an identical array. A bad
 * name must give null rather than throw.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
    @Test
    public void namedImageIsGivenAsPixelsAndAsItsFile() {
        int[] pixels = ResourceUtil.getResourceImagePixels("brush_stamp_star.png");
        // the packaged image, unscaled: its size, then its pixels row by row
        Bitmap image = BitmapFactory.decodeFile("src/main/res/drawable-nodpi/brush_stamp_star.png");
        int width = image.getWidth();
        int height = image.getHeight();
        int[] expected = new int[width * height];
        image.getPixels(expected, 0, width, 0, 0, width, height);
        assertEquals(width, pixels[0]);
        assertEquals(height, pixels[1]);
        // The first two entries hold width and height, so the pixels start at index 2; a 3×2 image
        // would give an array of 8 entries.
        assertArrayEquals(expected, Arrays.copyOfRange(pixels, 2, pixels.length));

        byte[] data = ResourceUtil.getResourceImageData("brush_stamp_star.png");
        assertArrayEquals(pixels, ResourceUtil.getImagePixelsFromBinary(data));
    }

    @Test
    public void unknownNameGivesNull() {
        // The extension is part of the name, so the bare name finds nothing.
        assertNull(ResourceUtil.getResourceImagePixels("brush_stamp_star"));
        assertNull(ResourceUtil.getResourceImageData("unknown.png"));
    }
}
