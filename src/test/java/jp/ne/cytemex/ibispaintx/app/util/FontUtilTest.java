/*
 * Renders text through FontUtil and checks the int array results by geometry rather than by exact
 * pixels. inkBounds finds the box of clearly opaque pixels. shape() passes fixed style values to
 * createTextShapeBitmap, so each test varies only the text, the direction and the width limit.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontUtilTest {
    /** {left, top, right, bottom} of the drawn pixels of a [w, h, bmpW, bmpH, ARGB...] result */
    private static int[] inkBounds(int[] data) {
        int width = data[2], height = data[3];
        // Starts inverted, so a bitmap with no ink keeps right below left and bottom below top.
        int[] bounds = {width, height, -1, -1};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The alpha is the top byte, read with >>> so the sign bit does not matter. Only
                // alpha above 0x80 counts as ink, which leaves out faint antialiased edges.
                if ((data[4 + y * width + x] >>> 24) > 0x80) {
                    bounds[0] = Math.min(bounds[0], x);
                    bounds[1] = Math.min(bounds[1], y);
                    bounds[2] = Math.max(bounds[2], x);
                    bounds[3] = Math.max(bounds[3], y);
                }
            }
        }
        return bounds;
    }

    private static int[] shape(String text, boolean vertical) {
        return shape(text, vertical, 400f);
    }

    private static int[] shape(String text, boolean vertical, float width) {
        return FontUtil.createTextShapeBitmap(0, text, "DEFAULT", 0, vertical, false, 0, 0, 40f,
                0xFF000000, 0, 0f, 0, 0f, 0f, 0, 0f, 0f, 0f, 0f, 0f, 512, width);
    }

    @Test
    public void textBitmapHoldsTheDrawnText() {
        int[] data = FontUtil.createTextBitmap("Ab\nc", "SERIF_BOLD", 30f, 0xFF000000, 1, 1024);
        assertTrue(data[0] > 0 && data[1] > 0);
        // After the four size entries there must be exactly one int per bitmap pixel.
        assertEquals(4 + data[2] * data[3], data.length);
        int[] ink = inkBounds(data);
        assertTrue(ink[2] > ink[0] && ink[3] > ink[1]);
    }

    @Test
    public void verticalLayoutTurnsDashesUpright() {
        int[] horizontal = inkBounds(shape("\u2014\u2014", false));
        int[] vertical = inkBounds(shape("\u2014\u2014", true));
        // The same two dashes are wider than tall in a row, and taller than wide in a column.
        assertTrue(horizontal[2] - horizontal[0] > horizontal[3] - horizontal[1]);
        assertTrue(vertical[3] - vertical[1] > vertical[2] - vertical[0]);
    }

    @Test
    public void verticalLayoutLaysOutJapaneseAndEmoji() {
        int[] data = shape("\u3042\u30a2\u6f22\u3001\ud83d\ude00\ud83c\uddef\ud83c\uddf5", true);
        // A single vertical column is expected to be taller than wide.
        assertTrue(data[0] > 0 && data[1] > data[0]);
    }

    @Test
    public void verticalLayoutKeepsAJoinedEmojiAsOneGlyph() {
        // A family made with zero-width joiners takes one place in the column, as one person does.
        int[] one = shape("\ud83d\udc68", true);
        int[] family = shape("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc67", true);
        assertEquals(one[0], family[0]);
        assertEquals(inkBounds(one)[3], inkBounds(family)[3]);
    }

    @Test
    public void verticalLayoutFillsTheLastColumnOfALongUprightRun() {
        // A run of emoji has no line break inside, so it is split by height. A column 2.2 times
        // as tall as one emoji's column is wide holds two, so three and four take two columns.
        float column = 2.2f * shape("\ud83d\ude00", true)[0];
        int[] three = shape("\ud83d\ude00\ud83d\ude00\ud83d\ude00", true, column);
        int[] four = shape("\ud83d\ude00\ud83d\ude00\ud83d\ude00\ud83d\ude00", true, column);
        assertEquals(three[0], four[0]);
    }

    @Test
    public void fontNamesAndMetrics() {
        assertEquals(16, FontUtil.getFontList().length);
        assertEquals("Serif Bold Italic", FontUtil.getFontDisplayName("SERIF_BOLD_ITALIC"));
        assertEquals("Monospace", FontUtil.getFontDisplayName("MONOSPACE"));
        float[] metrics = FontUtil.getFontMetrics("DEFAULT", 20f);
        assertEquals(5, metrics.length);
        // Only these relations among the five values are fixed, with the first one positive.
        assertTrue(metrics[0] > 0 && metrics[2] >= metrics[0] + metrics[1] && metrics[4] > metrics[3]);
    }
}
