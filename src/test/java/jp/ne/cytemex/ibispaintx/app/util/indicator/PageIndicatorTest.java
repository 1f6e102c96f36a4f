/*
 * Draws a four-page PageIndicator at position 2 into a 400×20 bitmap and checks that only the
 * third quarter of its width gets the red marker.
 */
package jp.ne.cytemex.ibispaintx.app.util.indicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {
    @Test
    public void markerIsDrawnOverTheCurrentPage() {
        PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication());
        indicator.setIndicatorColor(Color.RED);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 400, 20);
        indicator.setCount(4);
        indicator.setPosition(2);

        Bitmap bitmap = Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // With 400 pixels split over four pages, each page is 100 wide. Position 2 covers x 200 to
        // 299, so x 250 is red. x 50 and x 350 fall in pages 0 and 3, which stay fully transparent
        // (0).
        assertEquals(Color.RED, bitmap.getPixel(250, 10));
        assertEquals(0, bitmap.getPixel(50, 10));
        assertEquals(0, bitmap.getPixel(350, 10));
    }
}
