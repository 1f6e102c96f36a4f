package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * Represents a thumbnail view of an art.
 */
public class ArtThumbnailView extends LinearLayout implements View.OnLayoutChangeListener {

	/**
	 * Art information represented by the this view.
	 */
	private ArtInformation artInfo;
	
	/**
	 * The provider of the paths of the thumbnail image files.
	 */
	private ArtPathProvider pathResolver;
	
	/**
	 * Listener to be called when an event occurs on this view.
	 */
	ArtThumbnailListener listener;
	
	/**
	 * Handler to post a operation to the UI thread.
	 */
	private Handler handler;
	
	/**
	 * GestureListener of the gesture detector.
	 */
	private ArtThumbnailGestureListener gestureListener;
	
	/**
	 * Gesture detector.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Maximal size of the width and the height of the thumbnail image.
	 */
	private int thumbnailMaxSize;
	
	/**
	 * The layout that contains the thumbnail image and the progress bar.
	 */
	private FrameLayout frameLayout;
	
	/**
	 * ImageView to show the image of the thumbnail.
	 */
	ArtThumbnailImageView imageView;
	
	/**
	 * ProgressBar to show the progress of the image loading.
	 */
	ProgressBar progressBar;

	/**
	 * TextView to show a caption of the thumbnail.
	 */
	private TextView textView;

	/**
	 * Whether the thumbnail image is loaded.
	 */
	boolean loaded;

	/**
	 * Creates an ArtThumbnailView instance.
	 * @param context Context of the application.
	 */
	public ArtThumbnailView(Context context) {
		super(context);
		
		initView(context);
	}
	
	/**
	 * Initializes the view.
	 * @param context Context of the application.
	 */
	private void initView(Context context) {
		// If Parameter context is a null.
		if (context == null) {
			// Fails before getResources is called on a null context.
			throw new NullPointerException("Parameter context can't be a null.");
		}
		
		// Gets the resource of the application.
		Resources res = context.getResources();
		
		// Initializes the fields.
		pathResolver = null;
		listener = null;
		artInfo = null;
		// The longer side of the drawn image is scaled to this size in refreshViews.
		thumbnailMaxSize = res.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_max_size);
		loaded = false;
		loadStartTime = 0;
		gestureListener = new ArtThumbnailGestureListener(this);
		gestureDetector = new GestureDetector(context, gestureListener);
		// The Handler binds to the constructing thread's looper, and async loads post their
		// results there, so build this view on the UI thread.
		handler = new Handler();
		
		// Makes this view focusable.
		setFocusable(true);
		
		// Sets orientation of the view.
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Sets padding of the main LinearLayout.
		int selectorBorderWidth = res.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_selector_border_width);
		// Padding equal to the selector border width lets the selected background show as a border
		// around the content.
		setPadding(selectorBorderWidth, selectorBorderWidth, selectorBorderWidth, selectorBorderWidth);
		
		// Sets the background color of the main LinearLayout to a selector.
		setBackgroundResource(R.drawable.art_thumbnail_background);
		
		// Creates the layout for the thumbnail image and the progress bar.
		frameLayout = new FrameLayout(context);
		int smallFrameWidth = res.getDimensionPixelSize(R.dimen.art_small_frame_size);
		// Square area for the largest image plus the small frame on both sides. For example, a
		// maximum of 100 and a frame of 8 give 116 by 116.
		LayoutParams lpFrameMatchContent = new LayoutParams(thumbnailMaxSize + smallFrameWidth * 2, thumbnailMaxSize + smallFrameWidth * 2);
		addView(frameLayout, lpFrameMatchContent);

		// Creates the thumbnail image view and adds it to the frame layout.
		imageView = new ArtThumbnailImageView(context);
		imageView.setFrameDrawSize(smallFrameWidth);
		// Lets the listener learn when the image view's layout has caught up with its draw size
		// (see onLayoutChange).
		imageView.addOnLayoutChangeListener(this);
		FrameLayout.LayoutParams lpMatchContent = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		);
		lpMatchContent.gravity = Gravity.CENTER;
		frameLayout.addView(imageView, lpMatchContent);
		
		// Creates the progress bar and adds it to the frame layout.
		progressBar = new ProgressBar(context, null, R.attr.appProgressBarStyle);
		progressBar.setIndeterminate(true);
		FrameLayout.LayoutParams lpMatchContent2 = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		);
		lpMatchContent2.gravity = Gravity.CENTER;
		frameLayout.addView(progressBar, lpMatchContent2);
		
		// Creates the caption text view and adds it to the main linear layout.
		textView = new TextView(context);
		// Placeholder text. refreshViews replaces it once an art is set or cleared.
		textView.setText(R.string.dummy_string);
		float textSize = res.getDimension(R.dimen.art_list_art_thumbnail_text_size);
		// getDimension already returns pixels, so the size is applied in px and not scaled again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LayoutParams lpMatchContent3 = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		lpMatchContent3.rightMargin = lpMatchContent3.leftMargin = res.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_text_horizontal_space);
		lpMatchContent3.bottomMargin = res.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_text_bottom_space);
		addView(textView, lpMatchContent3);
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
		imageView.setFrameBitmaps(
			topLeft,
			top,
			topRight,
			left,
			right,
			bottomLeft,
			bottom,
			bottomRight
		);
	}

	/**
	 * Sets the provider of the paths of the thumbnail image files.
	 * @param pathResolver Path resolver.
	 */
	public void setPathResolver(ArtPathProvider pathResolver) {
		this.pathResolver = pathResolver;
	}

	/**
	 * Sets the listener to be called when an event occurs on this view.
	 * @param listener The listener to be called when an event occurs on this view.
	 */
	public void setListener(ArtThumbnailListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets the art information represented by the this view.
	 * @return The art information represented by the this view. Or null if not assigned.
	 */
	public ArtInformation getArtInfo() {
		return artInfo;
	}

	/**
	 * Sets an art information represented by this view.
	 * @param artInfo The art information to be represented by this view. Set to null if it does not have any art.
	 */
	public void setArtInfo(ArtInformation artInfo) {
		this.artInfo = artInfo;
		
		// Any change of art resets the loaded state, so loadThumbnail has to run again for the new
		// art.
		refreshViews();
	}
	
	/**
	 * Refreshes the views.
	 */
	public void refreshViews() {
		// If this view does't have an art information.
		if (artInfo == null) {
			// Initializes the ImageView.
			imageView.setImageDrawable(null);
			loaded = false;
			// A zero start time makes a pending ThumbnailImageRunnable mismatch, so a bitmap still
			// in flight is discarded.
			loadStartTime = 0;
			imageView.setImageDrawSize(thumbnailMaxSize, thumbnailMaxSize);
			
			// Sets visibility of the ProgressBar.
			progressBar.setVisibility(View.GONE);
			
			// Clears the caption text.
			textView.setText("");
		} else {
			// Initializes the loaded flag and loadStartTime.
			loaded = false;
			loadStartTime = 0;
			
			// Gets size of the thumbnail image.
			int imageWidth = artInfo.getThumbnailWidth();
			// Fits the longer side to thumbnailMaxSize and keeps the aspect ratio, with integer
			// truncation. With a max of 200, 300x600 becomes 100x200 and 600x300 becomes 200x100.
			// A zero width or height leaves both sizes unscaled.
			int imageHeight = artInfo.getThumbnailHeight();
			
			// If the thumbnail image have width or height.
			if (imageWidth != 0 && imageHeight != 0) {
				// If the thumbnail image is higher than wide.
				if (imageWidth <= imageHeight) {
					// Scale the thumbnail image to fit the thumbnail image where the height is maximum.
					imageWidth = imageWidth * thumbnailMaxSize / imageHeight;
					imageHeight = thumbnailMaxSize;
				} else {
					// Scale the thumbnail image to fit the thumbnail image where the width is maximum.
					imageHeight = imageHeight * thumbnailMaxSize / imageWidth;
					imageWidth = thumbnailMaxSize;
				}
			}
			
			// Applies the width and height of the image to the ImageView.
			if ((artInfo.getArtDirection() & 1) != 0) {
				// An odd direction means a 90 or 270 degree rotation, so the on-screen width and
				// height swap.
				imageView.setImageDrawSize(imageHeight, imageWidth);
			} else {
				imageView.setImageDrawSize(imageWidth, imageHeight);
			}
			
			// Applies the direction of the image to the ImageView.
			imageView.setImageDirection(artInfo.getArtDirection());
			
			// Sets visibility of the ProgressBar.
			progressBar.setVisibility(View.VISIBLE);
			
			// Sets the caption text.
			textView.setText(artInfo.getArtName());
		}
	}
	
	/**
	 * Start time of the thumbnail loading.
	 */
	long loadStartTime;
	
	/**
	 * Loads the thumbnail image.
	 * @param async Whether the thumbnail image is loaded asynchronously. When true is specified, the thumbnail image is loaded asynchronously. Otherwise not.
	 */
	public void loadThumbnail(boolean async) {
		// If the thumbnail image is already loaded.
		if (loaded) {
			// A loaded thumbnail is not decoded again until setArtInfo or refreshViews clears the
			// flag.
			return;
		}
		
		// If no art information or no path resolver is set to this view.
		if (artInfo == null || pathResolver == null) {
			DebugLog.warn("ArtThumbnailView", "Parameter artInfo or callback is/are null.");
			return;
		}
		
		// Sets the background color for the view.
		imageView.setCanvasBackgroundColor(artInfo.getCanvasBackgroundColor());
		
		// Gets the path of the thumbnail image file.
		String thumbnailPath = pathResolver.resolveThumbnailPath(artInfo.getArtName());
		
		// If the path of the thumbnail image file is valid.
		if (thumbnailPath != null && thumbnailPath.length() > 0) {
			Bitmap thumbnailBitmap;
			
			// Loads the thumbnail image file.
			try {
				// Decoding runs on the calling thread even when async is true. async only defers
				// applying the result.
				thumbnailBitmap = BitmapFactory.decodeFile(thumbnailPath);
			} catch (OutOfMemoryError e) {
				// If a memory error occurred
				DebugLog.error("ArtThumbnailView", "A memory error occurred.", e);
				// OutOfMemoryError is caught so one oversized thumbnail fails only this item.
				// loaded stays false, so a later call can retry.
				if (listener != null) {
					listener.onLoadFailed(this);
				}
				
				// Hides the progress bar.
				hideProgress(async);

				return;
			}
			
			// If the thumbnail image file is invalid.
			if (thumbnailBitmap == null) {
				DebugLog.warn("ArtThumbnailView", "Couldn't load the thumbnail image file: " + thumbnailPath);
				if (listener != null) {
					listener.onLoadFailed(this);
				}
				
				// Hides the progress bar.
				hideProgress(async);
			} else {
				// This stamp identifies the load. If a refresh or a newer load changes
				// loadStartTime before the runnable runs, the bitmap is dropped.
				loadStartTime = System.currentTimeMillis();
				Runnable runnable = new ThumbnailImageRunnable(this, loadStartTime, thumbnailBitmap);
				if (async) {
					// Queued behind earlier posts on the handler's thread, so results apply in the
					// order the loads were issued.
					handler.post(runnable);
				} else {
					runnable.run();
				}
			}
		} else {
			DebugLog.warn("ArtThumbnailView", "Couldn't get the path of the thumbnail image file: " + artInfo.getArtName());
			
			// Hides the progress bar.
			hideProgress(async);
		}
	}
	
	/**
	 * Hides the progress bar.
	 * @param async Whether the progress bar is hidden asynchronously. When true is specified, it is hidden asynchronously. Otherwise not.
	 */
	private void hideProgress(boolean async) {
		// Follows the same async rule as the image result, so both are applied on the handler's
		// thread in order.
		Runnable runnable = new ThumbnailHideProgressRunnable(this);
		if (async) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Whether the thumbnail image is loaded.
	 * @return true When the thumbnail image is loaded. false Otherwise.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Gets region of the image relative the this thumbnail view.
	 * @return The region of the image.
	 */
	public RectF getImageRect() {
		// Both locations are window coordinates, so their difference is the image's offset inside
		// this view.
		int[] viewPos = { 0, 0 };
		imageView.getLocationInWindow(viewPos);
		int[] rootPos = { 0, 0 };
		getLocationInWindow(rootPos);
		RectF ret = new RectF();
		ret.top = viewPos[1] - rootPos[1];
		ret.left = viewPos[0] - rootPos[0];
		// Width and height are multiplied by the image view's scale, so a scaled view reports its
		// on-screen size.
		ret.right = ret.left + imageView.getWidth() * imageView.getScaleX();
		ret.bottom = ret.top + imageView.getHeight() * imageView.getScaleY();

		return ret;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (isSelected()) {
			setBackgroundResource(R.drawable.art_thumbnail_background_selected);
		} else {
			setBackgroundResource(R.drawable.art_thumbnail_background);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the gesture detector handles the event.
		if (gestureDetector.onTouchEvent(event)) {
			// Only events the detector reports as handled, such as a double tap, stop here. The
			// rest get normal view handling.
			return true;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (listener != null && v == imageView) {
			// Only size changes are reported; a pure move is ignored.
			if (oldRight - oldLeft != right - left || oldBottom - oldTop != bottom - top) {
				int width = v.getWidth();
				int height = v.getHeight();
				int paddingTop = v.getPaddingTop();
				int paddingLeft = v.getPaddingLeft();
				int paddingRight = v.getPaddingRight();
				int paddingBottom = v.getPaddingBottom();
				int visibleWidth = width - paddingLeft - paddingRight;
				int visibleHeight = height - paddingTop - paddingBottom;
				int drawWidth = imageView.getImageDrawWidth();
				int drawHeight = imageView.getImageDrawHeight();
				// Reports only once the content area matches the requested draw size, so
				// intermediate layouts are not passed on. For example, draw size 100x50 with
				// padding 10 on each side means a view of 120x70.
				if (visibleWidth == drawWidth && visibleHeight == drawHeight) {
					listener.onImageSizeChanged(this, drawWidth, drawHeight);
				}
			}
		}
	}
}
