/*
 * Shows an art list in one of two presentations: a table of thumbnails or a zoomed single-art
 * view. Both are stacked in one FrameLayout, with an empty-message label and a wait indicator
 * above them. Only the view for currentMode holds items and loads content; resetInactiveView
 * empties the other one. A mode switch runs setMode, then prepareMode, which fills the target view
 * while it is invisible. It then either swaps at once or posts an ArtListSelectRunnable, and
 * animateModeSwitch scales and moves the zoom view between the thumbnail rectangle and its full
 * position. Child events come back here and reach selectionListener only from the active mode's
 * view; path and permission queries go to permissionChecker.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

public class ArtListView extends FrameLayout implements ArtListItemListener, ArtListEventListener, ArtListSelectListener, ArtListChangeListener {
	// Child views
	ArtListTableView tableView;
	/**
	 * Both child views stay attached for the whole life of this view; switching modes changes
	 * their visibility and contents, never their presence.
	 */
	ArtZoomView zoomView;
	private TextView emptyMessageView;
	private FrameLayout waitIndicatorContainer;
	private ProgressBar progressBar;

	// Data items
	private List<ArtInformation> artItems;

	// View states
	ViewMode currentMode;
	/**
	 * Differs from currentMode only while an animated switch is pending; setMode refuses a second
	 * switch until the two agree again.
	 */
	ViewMode pendingMode;
	/**
	 * Answers path, enabled and selectable queries for the children; when null, paths resolve to
	 * null, isEnabled gives false and isSelectable gives true.
	 */
	private ArtListListener permissionChecker;
	/**
	 * Receives the events that come from the active view; null means events are dropped.
	 */
	private ArtListCallback selectionListener;
	/**
	 * When false, prepareMode does not enable loading; resume() enables it later.
	 */
	private boolean resumed;

	public ArtListView(Context context) {
		super(context);
		initViews(context);
	}

	public ArtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ArtListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context)
	{
		if (context == null) {
			throw new NullPointerException("Parameter context can't be a null.");
		}

		Resources resources = context.getResources();

		// Initialize data items.
		artItems = null;

		// Initialize states.
		currentMode = pendingMode = ViewMode.Table;
		permissionChecker = null;
		selectionListener = null;
		resumed = false;

		// Initialize child view.

		// Add table view.
		tableView = new ArtListTableView(context);
		tableView.setPathProvider(this);
		tableView.setSelectionListener(this);
		LayoutParams tableLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(tableView, tableLayoutParams);

		// Add zoom view.
		zoomView = new ArtZoomView(context);
		zoomView.setListener(this);
		zoomView.setCallback(this);
		LayoutParams zoomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(zoomView, zoomLayoutParams);

		// Add empty message label.
		emptyMessageView = new TextView(context);
		emptyMessageView.setTextColor(resources.getColor(R.color.art_list_empty_message_text_color));
		emptyMessageView.setBackgroundColor(resources.getColor(R.color.default_background_color));
		emptyMessageView.setGravity(Gravity.CENTER);
		LayoutParams emptyLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(emptyMessageView, emptyLayoutParams);

		// Add wait indicator.
		{
			waitIndicatorContainer = new FrameLayout(context);
			waitIndicatorContainer.setBackgroundResource(R.drawable.wait_indicator_background);
			int space = resources.getDimensionPixelSize(R.dimen.wait_indicator_space);
			waitIndicatorContainer.setPadding(space, space, space, space);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The wait indicator starts hidden; setVisibleWaitIndicator toggles it between VISIBLE
			// and GONE.
			waitIndicatorContainer.setVisibility(View.GONE);
			layoutParams.gravity = Gravity.CENTER;
			addView(waitIndicatorContainer, layoutParams);

			progressBar = new ProgressBar(context, null, R.attr.appProgressBarLargeStyle);
			progressBar.setIndeterminate(true);

			LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.gravity = Gravity.CENTER;
			layoutParams2.topMargin = space;
			layoutParams2.leftMargin = space;
			layoutParams2.rightMargin = space;
			layoutParams2.bottomMargin = space;
			waitIndicatorContainer.addView(progressBar, layoutParams2);
		}
	}


	public void setArtEmptyMessage(int resId)
	{
		emptyMessageView.setText(resId);
	}

	public void setArtItems(List<ArtInformation> items)
	{
		// Only the active view gets the list here; the inactive one receives artItems later in
		// prepareMode, when a switch to it starts.
		artItems = items;

		// Visibility is updated before the items are handed over, so a null or empty list shows
		// only the empty message.
		updateVisibility();
		if (currentMode == ViewMode.Table) {
			tableView.setArts(items);
		} else {
			zoomView.setArts(items);
		}
	}

	public void refreshArtItems()
	{
		updateVisibility();
		if (currentMode == ViewMode.Table) {
			tableView.refresh();
		} else {
			zoomView.updateViews();
		}
	}

	final void updateVisibility()
	{
		// A null list counts as empty, so only the label is visible until setArtItems passes a
		// non-empty list.
		if (artItems != null && artItems.size() > 0) {
			emptyMessageView.setVisibility(View.GONE);

			if(currentMode == ViewMode.Table) {
				tableView.setVisibility(View.VISIBLE);
				zoomView.setVisibility(View.GONE);
			} else {
				tableView.setVisibility(View.GONE);
				zoomView.setVisibility(View.VISIBLE);
			}

		} else {
			tableView.setVisibility(View.GONE);
			zoomView.setVisibility(View.GONE);
			emptyMessageView.setVisibility(View.VISIBLE);
		}

	}

	public void refreshArtAt(int index)
	{
		if (currentMode == ViewMode.Table) {
			tableView.loadThumbnail(index);
		} else {
			zoomView.updateItem(index);
		}
	}
	/**
	 * The selection getters and setters act on the view for currentMode, so during a pending
	 * animated switch they still address the old view.
	 */
	public int getCurrentSelectedArtIndex()
	{
		if (currentMode == ViewMode.Table) {
			return tableView.getCurrentSelectedArtIndex();
		} else {
			return zoomView.getCurrentSelectedArtIndex();
		}
	}

	public ArtInformation getSelectedArt()
	{
		return (currentMode == ViewMode.Table) ? tableView.getSelectedArt() : zoomView.getSelectedArt();
	}

	public void setCurrentSelectedArtIndex(int index)
	{
		if (currentMode == ViewMode.Table) {
			tableView.setCurrentSelectedArtIndex(index);
		} else {
			zoomView.setCurrentSelectedArtIndex(index);
		}
	}

	public void setSelectedArt(ArtInformation art)
	{
		if (currentMode == ViewMode.Table) {
			tableView.setSelectedArt(art);
		} else {
			zoomView.selectArt(art);
		}
	}


	public boolean isPendingModeChange()
	{
		return (currentMode != pendingMode);
	}

	public ViewMode getCurrentMode()
	{
		return currentMode;
	}

	public boolean setMode(ViewMode mode)
	{
		return setMode(mode, true);
	}
	public boolean setMode(ViewMode mode, boolean needAnimation)
	{
		boolean result = true;

		// Switching to the mode already in use counts as success, even if another switch is
		// pending.
		if (currentMode == mode) return result;
		if(isPendingModeChange()) return false;

		// A refusal from prepareMode leaves both modes unchanged, so no switch is left pending.
		result = prepareMode(mode);
		if(result) {
			if(needAnimation) {
				// With animation, only pendingMode changes now; the posted runnable gets this view
				// and the target mode, and currentMode stays on the old mode until the switch
				// completes.
				pendingMode = mode;
				post(new ArtListSelectRunnable(this, mode));
			} else {
				// Without animation, both modes change together, and the old view is emptied right
				// away.
				pendingMode = currentMode = mode;

				updateVisibility();
				resetInactiveView();
			}
		}

		return result;
	}

	private boolean prepareMode(ViewMode mode)
	{
		// Zoom mode needs a selected table item; with none (-1) the switch is refused. It is also
		// refused when the storage is readable, a checker is set, and the checker rejects that
		// art.
		if (mode == ViewMode.Zoom) {
			int index = tableView.getCurrentSelectedArtIndex();
			if (index == -1) return false;

			if (artItems != null && index < artItems.size()) {
				ArtInformation art = artItems.get(index);
				if (ApplicationUtil.isStorageReadable() && this.permissionChecker != null) {
					if (!this.permissionChecker.isSelectable(art)) {
						return false;
					}
				}
			}

			// The target is filled while INVISIBLE: it can lay out and load, and updateVisibility
			// or the animation shows it later.
			zoomView.setVisibility(View.INVISIBLE);
			zoomView.setArts(artItems);
			zoomView.setCurrentSelectedArtIndex(index);
			// Loading is enabled only while resumed; otherwise resume() enables it for the current
			// mode.
			if (resumed) {
				zoomView.enableLoading();
			}
		} else {

			// The zoom view's selection carries over to the table, so going back keeps the same
			// art selected.
			int index = zoomView.getCurrentSelectedArtIndex();

			tableView.setVisibility(View.INVISIBLE);
			tableView.setArts(artItems);
			tableView.setCurrentSelectedArtIndex(index);
			if (resumed) {
				tableView.enableLoading();
			}
		}

		return true;
	}

	/**
	 * Animates between the two views using the selected art's rectangles in both; if any rectangle
	 * is null or empty it swaps without animation, using pendingMode.
	 */
	void animateModeSwitch(ViewMode prevMode, ViewMode newMode)
	{
		if(prevMode == newMode) {
			updateVisibility();
			resetInactiveView();
			return;
		}

		RectF tableArtBounds = tableView.getSelectedArtBounds();
		RectF thumbnailBounds = tableView.getSelectedThumbnailBounds();
		RectF zoomViewArtBounds = zoomView.getSelectedArtRectInWindow();
		RectF zoomViewSourceBounds = zoomView.getSelectedArtRect();

		if (tableArtBounds != null && !tableArtBounds.isEmpty()
				&& thumbnailBounds != null && !thumbnailBounds.isEmpty()
				&& zoomViewArtBounds != null && !zoomViewArtBounds.isEmpty()
				&& zoomViewSourceBounds != null && !zoomViewSourceBounds.isEmpty()) {

			Resources resources = getResources();
			long duration = resources.getInteger(R.integer.default_animation_duration);

			ScaleAnimation scale = null;
			TranslateAnimation translation = null;
			AnimationSet animationSet = new AnimationSet(true);

			float startScale = 1.0f;
			// The scale maps the zoom view's art rectangle onto the thumbnail, using one factor
			// for both axes. Portrait art uses the height ratio, so a 100x150 thumbnail over a
			// 400x600 source gives 0.25. Otherwise the width ratio is used, so 100x100 over
			// 800x400 gives 0.125.
			float scaleSx = thumbnailBounds.width() / zoomViewSourceBounds.width();
			float scaleSy = thumbnailBounds.height() / zoomViewSourceBounds.height();
			if (zoomViewSourceBounds.width() < zoomViewSourceBounds.height()) { // Portrait
				scaleSx = scaleSy;
			} else {
				scaleSy = scaleSx;
			}

			// Coming from Table, the zoom view grows from thumbnail size to full size while the
			// table fades out; the other branch runs the same motion in reverse and fades the
			// table in.
			if (prevMode == ViewMode.Table) {
				scale = new ScaleAnimation(scaleSx, startScale, scaleSy, startScale);

				float startX = thumbnailBounds.left;
				float startY = thumbnailBounds.top;
				// The start point offsets the thumbnail corner by the scaled art offset inside the
				// zoom view. For example, a thumbnail left of 50, a source left of 40 and a scale
				// of 0.125 give a startX of 45, so the art itself lines up with the thumbnail.
				startX -= (zoomViewSourceBounds.left * scaleSx);
				startY -= (zoomViewSourceBounds.top * scaleSy);
				float endX = zoomViewArtBounds.left;
				float endY = zoomViewArtBounds.top;
				translation = new TranslateAnimation(Animation.ABSOLUTE, startX, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, startY, Animation.ABSOLUTE, endY);

				zoomView.setVisibility(View.VISIBLE);
				tableView.fadeOutArts(null);
			} else {
				scale = new ScaleAnimation(startScale, scaleSx, startScale, scaleSy);

				float startX = thumbnailBounds.left;
				float startY = thumbnailBounds.top;
				startX -= (zoomViewSourceBounds.left * scaleSx);
				startY -= (zoomViewSourceBounds.top * scaleSy);
				float endX = zoomViewArtBounds.left;
				float endY = zoomViewArtBounds.top;
				translation = new TranslateAnimation(Animation.ABSOLUTE, endX, Animation.ABSOLUTE, startX, Animation.ABSOLUTE, endY, Animation.ABSOLUTE, startY);

				tableView.setVisibility(View.VISIBLE);
				tableView.fadeInArts(null);
			}

			animationSet.addAnimation(scale);
			animationSet.addAnimation(translation);
			// The fill flags hold the start transform before the animation runs and the end
			// transform after it ends, so the zoom view does not jump at either end.
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(true);
			animationSet.setFillEnabled(true);

			animationSet.setDuration(duration);
			animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
			// The listener receives this view, so the switch can be completed when the animation
			// ends; this method does not change currentMode on the animated path.
			animationSet.setAnimationListener(new ModeAnimationListener(this));

			// The selected thumbnail and the zoom view's background, page indicator and info are
			// hidden, so only the moving art is visible during the transition.
			tableView.setCurrentSelectedArtThumbnailViewVisibility(View.INVISIBLE);
			zoomView.setBackgroundVisibility(false);
			zoomView.setPagePositionIndicatorVisibility(false);
			zoomView.setIsShowArtInformation(false);
			zoomView.startAnimation(animationSet);
		} else {
			// If any rectangle is unavailable, the switch completes at once, with the same steps
			// as a non-animated setMode.
			currentMode = pendingMode;
			updateVisibility();
			resetInactiveView();
		}
	}

	/**
	 * Drops items and selection from the view not in use and stops its loading, so
	 * only the active view holds data.
	 */
	final void resetInactiveView()
	{
		if (currentMode == ViewMode.Table) {
			zoomView.disableLoading();
			zoomView.setCurrentSelectedArtIndex(-1);
			zoomView.setArts(null);
		} else {
			tableView.disableLoading();
			tableView.setCurrentSelectedArtIndex(-1);
			tableView.setArts(null);
		}

	}

	public void setPermissionChecker(ArtListListener listener)
	{
		permissionChecker = listener;
	}

	public void setSelectionListener(ArtListCallback listener)
	{
		selectionListener = listener;
	}

	public void resume()
	{
		resumed = true;
		// Only the active view resumes loading; pause() below stops both views, since either may
		// have been loading.
		if (currentMode == ViewMode.Table) {
			tableView.enableLoading();
		} else {
			zoomView.enableLoading();
		}
	}

	public void pause()
	{
		resumed = false;
		tableView.disableLoading();
		zoomView.disableLoading();
	}

	public void removeArtAt(int index)
	{
		if (currentMode == ViewMode.Table) {
			tableView.removeArt(index);
		} else {
			zoomView.removeArt(index);
		}
	}

	public void animateArtsRemoval(List<Integer> removeIndexes)
	{
		if (currentMode == ViewMode.Table) {
			tableView.animateArtsRemoval(removeIndexes);
		} else {
			zoomView.removeArts(removeIndexes);
		}
	}

	/**
	 * Posts an ArtListModeSwitchRunnable to the UI thread's queue, so it runs after the current
	 * call returns, not inside it.
	 */
	final void postModeSwitch()
	{
		post(new ArtListModeSwitchRunnable(this));
	}

	public void setVisibleWaitIndicator(boolean visible)
	{
		waitIndicatorContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public String resolveVectorFilePath(String relativePath)
	{
		// Path lookups return null without a checker. isEnabled then defaults to false and
		// isSelectable to true.
		if (permissionChecker != null) {
			return permissionChecker.resolveVectorFilePath(relativePath);
		}
		return null;
	}

	@Override
	public String resolveThumbnailPath(String relativePath)
	{
		if (permissionChecker != null) {
			return permissionChecker.resolveThumbnailPath(relativePath);
		}
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		return (permissionChecker != null) ? permissionChecker.isEnabled() : false;
	}

	@Override
	public boolean isSelectable(ArtInformation artInformation)
	{
		return (permissionChecker != null) ? permissionChecker.isSelectable(artInformation) : true;
	}

	/**
	 * Table-prefixed callbacks come from tableView; each one is forwarded only in Table mode, so a
	 * table being filled or faded during a switch does not report to selectionListener.
	 */
	@Override
	public void onTableArtTapped(int index, ArtInformation artInformation)
	{
		if (currentMode == ViewMode.Table && selectionListener != null) {
			selectionListener.onArtTapped(index, artInformation);
		}
	}

	/**
	 * The unprefixed callbacks come from zoomView and are forwarded only in Zoom mode.
	 */
	@Override
	public void onArtTapped(int index, ArtInformation artInformation)
	{
		if (currentMode == ViewMode.Zoom && selectionListener != null) {
			selectionListener.onArtTapped(index, artInformation);
		}
	}

	/**
	 * Size changes are not forwarded to selectionListener.
	 */
	@Override
	public void onTableArtSizeChanged(int width, int height)
	{

	}

	@Override
	public void onTableImageSizeChanged(int width, int height)
	{

	}

	@Override
	public void onArtPinchedIn(int index, ArtInformation artInformation)
	{
		if (currentMode == ViewMode.Zoom && selectionListener != null) {
			selectionListener.onArtPinchedIn(index, artInformation);
		}
	}

	@Override
	public void onTableSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt)
	{
		if (currentMode == ViewMode.Table && selectionListener != null) {
			selectionListener.onSelectionChanged(oldIndex, oldArt, newIndex, newArt);
		}
	}

	@Override
	public void onSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt)
	{
		if (currentMode == ViewMode.Zoom && selectionListener != null) {
			selectionListener.onSelectionChanged(oldIndex, oldArt, newIndex, newArt);
		}
	}

	@Override
	public void onTableArtsRemoved(List<Integer> indices)
	{
		if (currentMode == ViewMode.Table && selectionListener != null) {
			selectionListener.onArtsRemoved(indices);
		}
	}

	@Override
	public void onArtsRemoved(List<Integer> indices)
	{
		if (currentMode == ViewMode.Zoom && selectionListener != null) {
			selectionListener.onArtsRemoved(indices);
		}
	}

	@Override
	public void onPageImageSizeChanged(int width, int height)
	{

	}

	/**
	 * Thumbnail and vector load events are forwarded in either mode.
	 */
	@Override
	public void onTableThumbnailLoadFailed(ArtInformation artInformation)
	{
		if (selectionListener != null) {
			selectionListener.onThumbnailLoadFailed(artInformation);
		}
	}

	@Override
	public void onThumbnailLoadFailed(ArtInformation artInformation)
	{
		if (selectionListener != null) {
			selectionListener.onThumbnailLoadFailed(artInformation);
		}
	}

	@Override
	public void onVectorLoadStarted(ArtInformation artInformation)
	{
		if (selectionListener != null) {
			selectionListener.onVectorLoadStarted(artInformation);
		}
	}

	@Override
	public void onVectorLoadFailed(ArtInformation artInformation)
	{
		if (selectionListener != null) {
			selectionListener.onVectorLoadFailed(artInformation);
		}
	}

	@Override
	public void onVectorLoadFinished(ArtInformation artInformation)
	{
		if (selectionListener != null) {
			selectionListener.onVectorLoadFinished(artInformation);
		}
	}

	/**
	 * Also changes the view's layer type: none for the solid colour, software for the tiled
	 * bitmap. When the low byte is 0xff, a solid colour is used. Otherwise the top byte picks the
	 * tile, so 0x80000000 (low byte 0, top byte 128 > 127) gives bg_gray_super.
	 */
	public static Drawable createBackgroundDrawable(View view, int backgroundColor)
	{
		Drawable background;
		if ((backgroundColor & 0x000000ff) == 0x000000ff) {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
			background = new ColorDrawable(view.getResources().getColor(R.color.art_thumbnail_image_background));
		} else {
			int brightness = (backgroundColor >> 24) & 0x000000ff;
			int backgroundResId = (brightness > 127) ? R.drawable.bg_gray_super : R.drawable.bg_gray_dark_super;
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			BitmapDrawable bitmapDrawable = (BitmapDrawable)ContextCompat.getDrawable(view.getContext(), backgroundResId);
			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			background = bitmapDrawable;
		}
		return background;
	}
	/**
	 * Creates a new drawable on each call, with the same layer-type side effect, and paints it
	 * into squareBounds.
	 */
	public static void drawBackground(View view, Canvas canvas, Rect squareBounds, int backgroundColor)
	{
		Drawable background = createBackgroundDrawable(view, backgroundColor);
		background.setBounds(squareBounds);
		background.draw(canvas);
	}
}
