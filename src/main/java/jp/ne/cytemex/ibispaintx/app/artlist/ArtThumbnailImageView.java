package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.util.AttributeSet;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import jp.ne.paintx.app.R;

/**
 * Represents an image view of an art thumbnail.
 */
public class ArtThumbnailImageView extends ImageView {
	// Width of the image.
	private int imageWidth;
	
	// Height of the image.
	private int imageHeight;
	
	// Drawing width of the image.
	private int drawWidth;
	
	// Drawing height of the image.
	private int drawHeight;
	
	// Art direction of the image: the number of 90-degree clockwise rotations (0 to 3).
	private int imageDirection;
	
	// Frame padding.
	private int framePadding;
	
	/**
	 * The destination rectangle of the center image.
	 */
	private Rect centerRect;
	
	/**
	 * Top-left image.
	 */
	private Bitmap topLeftBitmap;
	
	/**
	 * The destination rectangle of the top-left image.
	 */
	private Rect topLeftRect;
	
	/**
	 * Top image.
	 */
	private Bitmap topBitmap;
	
	/**
	 * The source clipping rectangle of a top image.
	 */
	private Rect topClip;
	
	/**
	 * Top-right image.
	 */
	private Bitmap topRightBitmap;
	
	/**
	 * The destination rectangle of a top-right image.
	 */
	private Rect topRightRect;
	
	/**
	 * Left image.
	 */
	private Bitmap leftBitmap;
	
	/**
	 * The source clipping rectangle of a left image.
	 */
	private Rect leftClip;
	
	/**
	 * Right image.
	 */
	private Bitmap rightBitmap;
	
	/**
	 * The source clipping rectangle of a right image.
	 */
	private Rect rightClip;
	
	/**
	 * Bottom-left image.
	 */
	private Bitmap bottomLeftBitmap;
	
	/**
	 * The destination rectangle of a bottom-left image.
	 */
	private Rect bottomLeftRect;
	
	/**
	 * Bottom image.
	 */
	private Bitmap bottomBitmap;
	
	/**
	 * The source clipping rectangle of a bottom image.
	 */
	private Rect bottomClip;
	
	/**
	 * Bottom-right image.
	 */
	private Bitmap bottomRightBitmap;
	
	/**
	 * The destination rectangle of a bottom-right image.
	 */
	private Rect bottomRightRect;
	
	/**
	 * Graphical paint object.
	 */
	private Paint paint;
	
	/**
	 * Rectangle to draw tiled image.
	 */
	private Rect tileRect;
	
	/**
	 * Background color of the canvas.
	 */
	private int canvasBackgroundColor;
	
	/**
	 * Creates an ArtThumbnailImageView instance.
	 * @param context Context obejct.
	 */
	public ArtThumbnailImageView(Context context) {
		super(context);
		
		initView(context);
	}

	public ArtThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	/**
	 * Sets the width of the frame drawn around the image.
	 * @param size The frame width in pixels.
	 */
	public void setFrameDrawSize(int size) {
		framePadding = size;
		setPadding(framePadding, framePadding, framePadding, framePadding);
		requestLayout();
	}
	
	/**
	 * Initializes the view.
	 * @param context Context object.
	 */
	private void initView(Context context) {
		// Checks the parameter.
		if (context == null) {
			throw new NullPointerException("Parameter context can't be a null.");
		}
		
		// Gets the resources.
		Resources resources = context.getResources();
		
		// Initializes the fields.
		imageWidth = 0;
		imageHeight = 0;
		drawWidth = 0;
		drawHeight = 0;
		imageDirection = 0;
		framePadding = resources.getDimensionPixelSize(R.dimen.art_large_frame_size);
		centerRect = new Rect();
		topLeftBitmap = null;
		topLeftRect = new Rect();
		topBitmap = null;
		topClip = new Rect();
		topRightBitmap = null;
		topRightRect = new Rect();
		leftBitmap = null;
		leftClip = new Rect();
		rightBitmap = null;
		rightClip = new Rect();
		bottomLeftBitmap = null;
		bottomLeftRect = new Rect();
		bottomBitmap = null;
		bottomClip = new Rect();
		bottomRightBitmap = null;
		bottomRightRect = new Rect();
		paint = new Paint();
		tileRect = new Rect();
		canvasBackgroundColor = Color.WHITE;
		
		// Sets fields of this view.
		setScaleType(ScaleType.FIT_XY);
		// Padding equal to the frame width keeps the image inside the border band that onDraw
		// paints and onSizeChanged lays out.
		setPadding(framePadding, framePadding, framePadding, framePadding);
        setBackgroundColor(resources.getColor(android.R.color.transparent));
	}

	/**
	 * Sets the frame bitmaps.
	 * @param topLeft The bitmap of the top-left frame.
	 * @param top The bitmap of the top frame.
	 * @param topRight The bitmap of the top-right frame.
	 * @param left The bitmap of the left frame.
	 * @param right The bitmap of the right frame.
	 * @param bottomLeft The bitmap of the bottom-left frame.
	 * @param bottom The bitmap of the bottom frame.
	 * @param bottomRight The bitmap of the bottom-right frame.
	 */
	public void setFrameBitmaps(
			Bitmap topLeft,
			Bitmap top,
			Bitmap topRight,
			Bitmap left,
			Bitmap right,
			Bitmap bottomLeft,
			Bitmap bottom,
			Bitmap bottomRight
	) {
		topLeftBitmap = topLeft;
		topBitmap = top;
		topRightBitmap = topRight;
		leftBitmap = left;
		rightBitmap = right;
		bottomLeftBitmap = bottomLeft;
		bottomBitmap = bottom;
		bottomRightBitmap = bottomRight;
		
		invalidate();
	}

	/**
	 * Gets the art direction of the view.
	 * @return The art direction of the view (the number of 90-degree clockwise rotations).
	 */
	public int getImageDirection() {
		return imageDirection;
	}

	/**
	 * Sets the art direction of the view.
	 * @param direction The art direction of the view (the number of 90-degree clockwise rotations).
	 */
	public void setImageDirection(int direction) {
		if (imageDirection != direction) {
			imageDirection = direction;
			// The matrix is rebuilt only when the direction actually changes.
			applyDirection(direction);
		}
	}
	
	/**
	 * Applies the direction to the view.
	 */
	private void applyDirection(int direction) {
		// If the image has no direction, or size.
		if (direction == 0 || imageWidth == 0 || imageHeight == 0) {
			// Sets default scale to the image.
			setScaleType(ScaleType.FIT_XY);
			// With no rotation or no bitmap size, FIT_XY stretches the image over the padded area,
			// which onMeasure sizes to the draw size.
			setImageMatrix(null);
		} else {
			// Holds scaling of width and height.
			float scaleWidth, scaleHeight;
			
			// If the direction is not rotated by 90 or 270 degrees.
			if ((direction & 0x1) == 0) {
				// Maps bitmap pixels to the draw size. For example, a 200x100 bitmap drawn at
				// 100x50 gives 0.5 and 0.5.
				scaleWidth = (float)drawWidth / imageWidth;
				scaleHeight = (float)drawHeight / imageHeight;
			}
			// If the direction is rotated by 90 or 270 degrees.
			else {
				// For 90 or 270 degrees, the bitmap's height lies along the draw width. For
				// example, a 100x200 bitmap with a draw size of 100x50 gives 50/100 and 100/200.
				scaleWidth = (float)drawHeight / imageWidth;
				scaleHeight = (float)drawWidth / imageHeight;
			}
			
			// Creates a matrix for scaling.
			Matrix matrix = new Matrix();
			
			// Sets scaling of the matrix.
			matrix.setScale(scaleWidth, scaleHeight);
			
			// Rotates the matrix.
			matrix.postRotate(imageDirection * 90);
			
			// If the direction is 90-degree clockwise.
			if (direction == 1) {
				matrix.postTranslate(drawWidth, 0);
			}
			// If the direction is 180-degree clockwise.
			else if (direction == 2) {
				matrix.postTranslate(drawWidth, drawHeight);
			}
			// If the direction is 270-degree clockwise.
			else if (direction == 3) {
				matrix.postTranslate(0, drawHeight);
			}
			
			// Sets the matrix to this view.
			setImageMatrix(matrix);
			setScaleType(ScaleType.MATRIX);
		}
	}
	
	/**
	 * Sets the draw size of the image.
	 * @param width The draw width of the image.
	 * @param height The draw height of the image.
	 */
	public void setImageDrawSize(int width, int height) {
		if (drawWidth != width || drawHeight != height) {
			drawWidth = width;
			drawHeight = height;
			
			// The scale factors depend on the draw size, so the matrix is rebuilt. Layout is
			// requested because onMeasure reports the draw size plus the frame.
			applyDirection(imageDirection);
			
			requestLayout();
		}
	}
	
	/**
	 * Gets the draw width of the image.
	 * @return The draw width of the image.
	 */
	public int getImageDrawWidth() {
		return drawWidth;
	}

	/**
	 * Sets the draw width of the image.
	 * @param width The draw width of the image.
	 */
	public void setImageDrawWidth(int width) {
		if (drawWidth != width) {
			drawWidth = width;
			
			applyDirection(imageDirection);
			
			requestLayout();
		}
	}
	
	/**
	 * Gets the draw height of the image.
	 * @return The draw height of the image.
	 */
	public int getImageDrawHeight() {
		return drawHeight;
	}

	/**
	 * Sets the draw height of the image.
	 * @param height The draw height of the image.
	 */
	public void setImageDrawHeight(int height) {
		if (drawHeight != height) {
			drawHeight = height;
			
			applyDirection(imageDirection);
			
			requestLayout();
		}
	}
	
	/**
	 * Sets the background color of the art.
	 * @param color The background color of the art.
	 */
	public void setCanvasBackgroundColor(int color) {
		// No invalidate here, so the color shows on the next redraw.
		canvasBackgroundColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the background.
		Rect clientRect = centerRect;
		// The background goes first, under the frame pieces and under the image that super.onDraw
		// draws last. centerRect is the area inside the frame.
		ArtListView.drawBackground(this, canvas, clientRect, canvasBackgroundColor);
		
		// Draws the top-left frame.
		if (topLeftBitmap != null) {
			// topLeftBitmap is stretched into the top-left corner square.
			canvas.drawBitmap(topLeftBitmap, null, topLeftRect, null);
		}
		
		// Draws the top frame.
		if (topBitmap != null) {
			canvas.save();
			canvas.clipRect(topClip);
			// The tile width keeps the bitmap's aspect at the clip height. With a clip height of 8
			// and a 4x16 bitmap, tiles are 2 wide. A 101-wide clip takes 101/2+1 = 51 tiles, and
			// clipping trims the last one.
			int tileWidth = (topClip.height() * topBitmap.getWidth() / topBitmap.getHeight());
			int tileCount = topClip.width() / tileWidth + 1;
			tileRect.top = topClip.top;
			tileRect.left = topClip.left;
			tileRect.right = tileRect.left + tileWidth;
			tileRect.bottom = topClip.bottom;
			for (int i = 0; i < tileCount; ++i) {
				canvas.drawBitmap(topBitmap, null, tileRect, null);
				tileRect.left += tileWidth;
				tileRect.right += tileWidth;
			}
			canvas.restore();
		}
		
		// Draws the top-right frame.
		if (topRightBitmap != null) {
			canvas.drawBitmap(topRightBitmap, null, topRightRect, null);
		}
		
		// Draws the left frame.
		if (leftBitmap != null) {
			canvas.save();
			canvas.clipRect(leftClip);
			// Same tiling vertically. With a clip width of 8 and a 16x4 bitmap, tiles are 2 high.
			int tileHeight = (leftClip.width() * leftBitmap.getHeight() / leftBitmap.getWidth());
			int tileCount = leftClip.height() / tileHeight + 1;
			tileRect.top = leftClip.top;
			tileRect.left = leftClip.left;
			tileRect.right = leftClip.right;
			tileRect.bottom = tileRect.top + tileHeight;
			for (int i = 0; i < tileCount; ++i) {
				canvas.drawBitmap(leftBitmap, null, tileRect, null);
				tileRect.top += tileHeight;
				tileRect.bottom += tileHeight;
			}
			canvas.restore();
		}
		
		// Draws the right frame.
		if (rightBitmap != null) {
			canvas.save();
			canvas.clipRect(rightClip);
			int tileHeight = (rightClip.width() * rightBitmap.getHeight() / rightBitmap.getWidth());
			int tileCount = rightClip.height() / tileHeight + 1;
			tileRect.top = rightClip.top;
			tileRect.left = rightClip.left;
			tileRect.right = rightClip.right;
			tileRect.bottom = tileRect.top + tileHeight;
			for (int i = 0; i < tileCount; ++i) {
				canvas.drawBitmap(rightBitmap, null, tileRect, null);
				tileRect.top += tileHeight;
				tileRect.bottom += tileHeight;
			}
			canvas.restore();
		}
		
		// Draws the bottom-left frame.
		if (bottomLeftBitmap != null) {
			canvas.drawBitmap(bottomLeftBitmap, null, bottomLeftRect, null);
		}
		
		// Draws the bottom frame.
		if (bottomBitmap != null) {
			canvas.save();
			canvas.clipRect(bottomClip);
			int tileWidth = (bottomClip.height() * bottomBitmap.getWidth() / bottomBitmap.getHeight());
			int tileCount = bottomClip.width() / tileWidth + 1;
			tileRect.top = bottomClip.top;
			tileRect.left = bottomClip.left;
			tileRect.right = tileRect.left + tileWidth;
			tileRect.bottom = bottomClip.bottom;
			for (int i = 0; i < tileCount; ++i) {
				canvas.drawBitmap(bottomBitmap, null, tileRect, null);
				tileRect.left += tileWidth;
				tileRect.right += tileWidth;
			}
			canvas.restore();
		}
		
		// Draws the bottom-right frame.
		if (bottomRightBitmap != null) {
			canvas.drawBitmap(bottomRightBitmap, null, bottomRightRect, null);
		}
		
		// The image is drawn last, over the background and the frame.
		super.onDraw(canvas);
	}
	
	@Override
	public void setImageBitmap(Bitmap bmp) {
		// Records the bitmap size because applyDirection scales from it. A null bitmap sets 0,
		// which selects the FIT_XY path.
		super.setImageBitmap(bmp);
		if (bmp != null) {
			imageWidth = bmp.getWidth();
			imageHeight = bmp.getHeight();
		} else {
			imageWidth = 0;
			imageHeight = 0;
		}
		applyDirection(imageDirection);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The measured size is always the draw size plus the frame on each side, whatever the
		// specs say. For example, draw size 100x50 with a frame of 10 measures 120x70.
		setMeasuredDimension(drawWidth + framePadding * 2, drawHeight + framePadding * 2);
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return drawWidth + framePadding * 2;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return drawHeight + framePadding * 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Nine-patch style layout: framePadding-square corners, edge bands between the corners,
		// and the center inside them. All of it is recomputed on every size change.
		centerRect.set(framePadding, framePadding, w - framePadding, h - framePadding);
		topLeftRect.set(0, 0, framePadding, framePadding);
		topClip.set(framePadding, 0, w - framePadding, framePadding);
		topRightRect.set(w - framePadding, 0, w, framePadding);
		leftClip.set(0, framePadding, framePadding, h - framePadding);
		rightClip.set(w - framePadding, framePadding, w, h - framePadding);
		bottomLeftRect.set(0, h - framePadding, framePadding, h);
		bottomClip.set(framePadding, h - framePadding, w - framePadding, h);
		bottomRightRect.set(w - framePadding, h - framePadding, w, h);
	}
}
