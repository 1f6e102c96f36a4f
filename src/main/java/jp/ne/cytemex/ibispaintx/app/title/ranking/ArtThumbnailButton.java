/*
 * An image button that always measures to a fixed thumbnail size plus a frame border on each side,
 * whatever the parent's measure spec is. With a size of 100 and a border of 2 it measures 104 by
 * 104. On each draw it fills the area inside the border with the thumbnail background colour
 * before drawing the image.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageButton;

import jp.ne.paintx.app.R;

public class ArtThumbnailButton extends ImageButton {

    private int drawWidth;
    private int drawHeight;
    private int borderWidth;
    private Rect bounds;
    private Paint backgroundPaint;

    public ArtThumbnailButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.bounds = new Rect();
        this.backgroundPaint = new Paint();
        setScaleType(ScaleType.FIT_XY);

        Resources res = context.getResources();
        // Both sides default to the same size resource, which makes the thumbnail a square until
        // setImageDrawSize changes them.
        this.drawWidth = this.drawHeight = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_max_size);
        this.borderWidth = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_frame_border_width);
        // Padding equal to the border keeps the FIT_XY image inside the frame.
        setPadding(this.borderWidth, this.borderWidth, this.borderWidth, this.borderWidth);

        setBackgroundColor(res.getColor(android.R.color.transparent));
    }

    public void setImageDrawSize(int width, int height) {
        // Only stores the new size; it takes effect on the next measure, because this method does
        // not request a layout itself.
        this.drawWidth = width;
        this.drawHeight = height;
    }

    protected void onDraw(Canvas canvas) {
        this.backgroundPaint.setColor(getResources().getColor(R.color.art_thumbnail_image_background));
        canvas.drawRect(this.bounds, this.backgroundPaint);
        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size the super call measured.
        setMeasuredDimension(this.drawWidth + this.borderWidth * 2, this.drawHeight + this.borderWidth * 2);
    }

    protected int getSuggestedMinimumWidth() {
        return this.drawWidth + this.borderWidth * 2;
    }

    protected int getSuggestedMinimumHeight() {
        return this.drawHeight + this.borderWidth * 2;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background rectangle is the area inside the padding; it stays empty, and draws
        // nothing, until the first size change.
        this.bounds.set(this.borderWidth, this.borderWidth, w - this.borderWidth, h - this.borderWidth);
    }

}
