/*
 * Draws one rounded bar that marks the current page among count equal slots across the view's
 * width. setCount, setPosition and onSizeChanged recompute the slot width and the bar rectangle,
 * then invalidate; onDraw only paints that rectangle. itemWidth comes from getWidth, so a count
 * set before layout gives a zero-width slot until onSizeChanged runs.
 */
package jp.ne.cytemex.ibispaintx.app.util.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

public class PageIndicator extends View {
	private int position;
	private int count;
	private int itemWidth;
	private RectF indicatorRect;
	private Paint paint;
	private int indicatorColor;
	private int padding;
	private int cornerRadius;
	
	public PageIndicator(Context context)
	{
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context)
	{
		if(context == null)
			throw new NullPointerException("Parameter context can't be a null.");
		
		position = 0;
		count = 0;
		itemWidth = 0;
		indicatorRect = new RectF();
		indicatorColor = Color.BLACK;
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		float density = displayMetrics.density;
		// The inset is rounded up from the density, so it is at least one pixel; a density of 1.5
		// gives 2.
		padding = (int) Math.ceil(density);
		cornerRadius = 0;
		paint = new Paint();
		paint.setColor(indicatorColor);
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(int position)
	{
		if(this.position != position)
		{
			// Clamps into 0..count-1; with count 0 the min gives -1 and the max lifts it back to
			// 0.
			this.position = Math.max(0, Math.min(position, count - 1));
			updateIndicatorRect();
			invalidate();
		}
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void setCount(int count)
	{
		if(this.count != count)
		{
			this.count = count;
			this.position = Math.max(0, Math.min(position, this.count - 1));
			computeItemWidth();
			updateIndicatorRect();
			invalidate();
		}
	}
	
	public int getIndicatorColor()
	{
		return indicatorColor;
	}
	
	public void setIndicatorColor(int indicatorColor)
	{
		this.indicatorColor = indicatorColor;
		paint.setColor(this.indicatorColor);
		invalidate();
	}
	
	private void computeItemWidth()
	{
		if(count == 0)
			itemWidth = 0;
		else
			itemWidth = getWidth() / count;
	}
	
	private void updateIndicatorRect()
	{
		int height = getHeight();
		// The last slot is measured from the right edge, so pixels lost to integer division go to
		// it: width 301 and count 3 give itemWidth 100 and a last bar from 201+padding to
		// 301-padding. With count 0 left exceeds right, so onDraw skips the empty rect.
		if(position < count - 1)
		{
			int left = position * itemWidth;
			indicatorRect.set(left + padding, padding, left + itemWidth - padding, height - padding);
		}
		else
		{
			int width = getWidth();
			indicatorRect.set(width - itemWidth + padding, padding, width - padding, height - padding);
		}
		// Half the height rounds the short ends into a pill shape.
		cornerRadius = (int) (indicatorRect.height() / 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(!indicatorRect.isEmpty())
			canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		computeItemWidth();
		updateIndicatorRect();
		invalidate();
	}
}
