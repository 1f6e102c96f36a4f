/*
 * Shows arts one per page in a ViewPager, with a page indicator along the bottom. Selection
 * changes, taps, pinches, removals and load events go to an ArtListChangeListener callback. The
 * view keeps the art list, the selected index and the loading flag, which its page views and the
 * pager adapter work from. thumbnails holds the page views by art index. Path lookups and the
 * enabled state are passed to an ArtListSelectListener. A removal may first shrink the selected
 * page, then scroll the pager to a surviving neighbour, and reports onArtsRemoved only after a
 * delay.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.indicator.PageIndicator;
import jp.ne.paintx.app.R;

public class ArtZoomView extends FrameLayout implements ArtListStringSource,
ArtZoomPageListener {
  /**
   * Supplies file paths, the enabled state and isSelectable. While null, path lookups return null
   * and isEnabled returns false.
   */
  private ArtListSelectListener listener;
  private ArtListPagerAdapter pagerAdapter;
  private ViewPager pager;
  PageIndicator indicator;
  /**
   * Target of all outgoing events. Every call site checks it for null, so events are simply
   * dropped while it is unset.
   */
  ArtListChangeListener callback;

  // Model and content view
  List<ArtInformation> arts;
  /**
   * Page views keyed by art index. SparseArray.get returns null for keys without a page, such as
   * -1 or one past the end, so neighbour lookups need no range check.
   */
  public SparseArray<ArtZoomPageView> thumbnails;
  /**
   * -1 means no selection. updateViews clamps it below arts.size() whenever the list is refreshed.
   */
  int selectedIndex;
  /**
   * Read by updateItem and enableLoading; loading starts only while it is true.
   */
  boolean loadingEnabled;
  /**
   * Set when removeArts starts work. It is cleared when the removal is reported at once or when
   * ArtZoomRemoveRunnable runs.
   */
  boolean pendingRemoval;
  boolean showArtInformation;

  // Various images.
  Bitmap frameLeftTop;
  /**
   * The eight frame pieces decoded in initialize. If decoding runs out of memory, the piece that
   * failed and every later one stay null.
   */
  Bitmap frameCenterTop;
  Bitmap frameRightTop;
  Bitmap frameLeftCenter;
  Bitmap frameRightCenter;
  Bitmap frameLeftBottom;
  Bitmap frameCenterBottom;
  Bitmap frameRightBottom;

  public ArtZoomView(Context context) {
    super(context);
    initialize(context);
  }

  /**
   * Sets field defaults, then adds the pager filling the view, then the indicator at the bottom.
   * FrameLayout draws later children on top, so the indicator stays above the pages.
   */
  private void initialize(final Context context) {
    // A null context fails here, before any child view is created.
    if (context == null) 
      throw new NullPointerException("Parameter context can't be a null.");

    final Resources resources = context.getResources();

    this.listener = null;
    this.callback = null;
    // The adapter holds this view so it can read arts and the loading flag when it builds pages.
    this.pagerAdapter = new ArtListPagerAdapter(this);

    this.arts = null;
    this.thumbnails = new SparseArray<>();
    this.selectedIndex = -1;
    this.loadingEnabled = false;
    this.pendingRemoval = false;
    this.showArtInformation = true;

    setBackgroundColor(
        resources.getColor(R.color.default_background_color));

    // View pager
    pager = new ViewPager(context);
    pager.setAdapter(pagerAdapter);
    // The adapter is also registered as page-change listener, so it is told when the pager moves
    // to another page.
    pager.addOnPageChangeListener(pagerAdapter);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, 
        FrameLayout.LayoutParams.MATCH_PARENT);
    addView(pager, params);

    indicator = new PageIndicator(context);
    indicator.setIndicatorColor(resources.getColor(R.color.art_list_art_zoom_indicator_color));
    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
    	resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_position_indicator_height));
    params.gravity = Gravity.BOTTOM;
    addView(indicator, params);
    
    // An OutOfMemoryError is only logged, so construction still completes with the frame pieces
    // decoded so far.
    try {
    	// Load background images.
    	frameLeftTop = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_left_top);
    	frameCenterTop = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_center_top);
    	frameRightTop = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_right_top);
    	frameLeftCenter = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_left_center);
    	frameRightCenter = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_right_center);
    	frameLeftBottom = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_left_bottom);
    	frameCenterBottom = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_center_bottom);
    	frameRightBottom = BitmapFactory.decodeResource(
    			resources, R.drawable.frame_large_right_bottom);
    		
    } catch (OutOfMemoryError e) {
    		DebugLog.error("ArtListZoomView", "A memory error occurred.", e);
    }
  }

  public void setListener(ArtListSelectListener listener) {
    this.listener = listener;
  }

  public void setCallback(ArtListChangeListener callback) {
	  this.callback = callback;
  }

  /**
   * Stores the given list itself, so later changes to it appear only after updateViews or
   * updateItem.
   */
  public void setArts(List<ArtInformation> arts) {
    this.arts = arts;
    updateViews();
  }

  /**
   * Clamps the selection to the new list and refreshes every page. Example: with 5 arts and
   * selectedIndex 7, the selection becomes 4. With selectedIndex -1 it becomes 0. A null or empty
   * list clears the selection and resets the pager to page 0. Each selection change fires
   * onSelectionChanged through setSelectedIndex.
   */
  public void updateViews() {
    if ((arts != null) && (arts.size() > 0)) {
      // Update indicator.
      final int count = arts.size();
      indicator.setCount(count);
      // A single art hides the indicator as INVISIBLE, keeping its space. Only an empty list uses
      // GONE.
      if (count >= 2) {
        indicator.setVisibility(VISIBLE);
      } else {
        indicator.setVisibility(INVISIBLE);
      }
      // -1 here means a first fill or a previously cleared list, so the first art becomes
      // selected.
      if (selectedIndex == -1) {
        indicator.setPosition(0);
        setSelectedIndex(0);
      } else if (count <= selectedIndex) {
        setSelectedIndex(count - 1);
        indicator.setPosition(count - 1);
      }

      // Update pages
      pagerAdapter.notifyDataSetChanged();
      // updateItem touches only indices that have a page view; the rest are skipped.
      for (int i = 0; i < arts.size(); i++) {
        updateItem(i);
      }
    } else {
      // Update indicator.
      indicator.setCount(0);
      indicator.setPosition(0);
      indicator.setVisibility(GONE);
      this.setSelectedIndex(-1);

      pager.setCurrentItem(0, false);

      // Update page
      pagerAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A page gets a new art only if it is a different object, and the same object is just refreshed.
   * While loading is enabled, loading of the thumbnail and vector also starts.
   */
  public void updateItem(int index) {
    // An index without a page view needs no update; its page is not in thumbnails.
    final ArtZoomPageView view = thumbnails.get(index);
    if (view != null) {
      final ArtInformation art = arts.get(index);
      // Compared by reference, so an equal but separate ArtInformation object still replaces the
      // page's art.
      if (view.getArtItem() != art) {
        view.setArtItem(art);
      } else {
        view.refresh();
      }
      if (loadingEnabled) {
        view.loadThumbnail(false);
        view.loadVectorAsync();
      }
    }
  }

  public int getCurrentSelectedArtIndex() {
    return this.selectedIndex;
  }

  /**
   * Returns null instead of throwing when there is no list or the selection is out of range.
   */
  public ArtInformation getSelectedArt() {
    return (arts == null) || (selectedIndex < 0) || (selectedIndex >= arts.size()) ? 
        null : arts.get(selectedIndex);
  }

  /**
   * When the pager already shows the index, the selection is set directly and the callback fires.
   * Otherwise only the pager is moved, and selectedIndex is not changed by this method.
   */
  public void setCurrentSelectedArtIndex(int index) {
    // With no arts the selection is cleared by direct assignment, so no onSelectionChanged is
    // fired.
    if ((arts == null) || (arts.size() <= 0)) {
      selectedIndex = -1;
      pager.setCurrentItem(0, false);
    } else if (selectedIndex != index) {
      if (pager.getCurrentItem() == index) {
        this.setSelectedIndex(index);
        indicator.setPosition(index);
      } else {
        // -1 with arts present also clears the selection by direct assignment, without a callback,
        // and shows the first page.
        if (index == -1) {
          selectedIndex = -1;
          pager.setCurrentItem(0, false);
        } else {
          pager.setCurrentItem(index, false);
        }
      }
    }
  }

  public void selectArt(ArtInformation art) {
    // A null art clears the selection the same way, without a callback.
    if ((art == null) || (arts == null) || (arts.size() <= 0)) {
      selectedIndex = -1;
      pager.setCurrentItem(0, false);
    } else if (this.getSelectedArt() == art) {
      // Ignore this.
    } else {
      // indexOf compares with equals; an art not in the list leaves selection and pager unchanged.
      int index = arts.indexOf(art);
      if (index != -1) {
        if (pager.getCurrentItem() == index) {
          this.setSelectedIndex(index);
          indicator.setPosition(index);
        } else {
          pager.setCurrentItem(index, false);
        }
      }
    }
  }

  /**
   * Sets the flag read by updateItem and the pager adapter, and loads the selected page and its two
   * neighbours.
   */
  public void enableLoading() {
    loadingEnabled = true;
    if ((arts != null) && (arts.size() > 0)) {
      // With no selection (-1) this looks up -2, -1 and 0, so only page 0 can load.
      ArtZoomPageView view1 = thumbnails.get(selectedIndex - 1);
      ArtZoomPageView view2 = thumbnails.get(selectedIndex);
      ArtZoomPageView view3 = thumbnails.get(selectedIndex + 1);
      if (view1 != null)
        view1.loadArt(false);
      if (view2 != null)
        view2.loadArt(false);
      if (view3 != null)
        view3.loadArt(false);
    }
  }

  /**
   * Only clears the flag; pages that already started loading are not told.
   */
  public void disableLoading() {
    if (loadingEnabled) {
      loadingEnabled = false;
    }
  }

  /**
   * Wraps one index in a list so single and batch removal take the same path.
   */
  public void removeArt(int index) {
    List<Integer> indices = new ArrayList<>(1);
    indices.add(Integer.valueOf(index));
    this.removeArts(indices);
  }

  /**
   * Does nothing for null or empty indices or an empty art list. If the selected page is among the
   * removed and has a view, it first shrinks to its centre. The view and the indices are handed to
   * ArtZoomAnimationListener so the removal can continue once the shrink is over. Otherwise
   * removeArtsInternal runs at once.
   */
  public void removeArts(List<Integer> indices) {
    if ((indices == null) || (indices.size() <= 0)) {

    } else if ((arts == null) || (arts.size() <= 0)) {

    } else {
      this.pendingRemoval = true;
      // selectedIndex is boxed here, so contains compares by value.
      if (indices.contains(this.selectedIndex)) {
        ArtZoomPageView view = thumbnails.get(selectedIndex);
        if (view == null) {
          removeArtsInternal(indices);
        } else {
          ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 
              1.0f, 0.0f, view.getWidth() / 2.0f, view.getHeight() / 2.0f);
          animation.setDuration(getResources().getInteger(R.integer.default_animation_duration));
          // Fill-after keeps the page at scale zero until ArtZoomAnimationEndRunnable clears the
          // animation.
          animation.setFillAfter(true);
          animation.setInterpolator(new AccelerateInterpolator());
          animation.setRepeatCount(0);
          animation.setAnimationListener(new ArtZoomAnimationListener(this, view, indices));
          view.startAnimation(animation);
        }
      } else {
        removeArtsInternal(indices);
      }
    }
  }

  /**
   * Hides the removed pages and then looks for the surviving index closest to the selection. It
   * first searches forward, then backward from just before the selection. If the selection
   * survives, or nothing survives, the removal is reported at once. Otherwise the pager smoothly
   * scrolls to the survivor, and ArtZoomRemoveRunnable reports the removal after computeDelay.
   */
  void removeArtsInternal(List<Integer> indices) {
    if ((indices == null) || (indices.size() <= 0)) {
      pendingRemoval = false;
    } else if ((arts == null) || (arts.size() <= 0)) {
      pendingRemoval = false;
    } else {
      final int count = arts.size();

      // If this case, we needn't to shift views.
      if (count - indices.size() <= 0) {
        // When the indices are at least as many as the arts, no page needs to shift, so the
        // removal is reported right away.
        pendingRemoval = false;
        if (callback != null) 
        callback.onArtsRemoved(indices);
      } else {
        boolean[] flagsRemoved = new boolean[count];
        for (int i = 0; i < count; i++) {
          flagsRemoved[i] = false;
        }
        // Entries of -1 or out of range are not marked, so the search treats those positions as
        // surviving.
        for (Integer index : indices) {
          if (index == -1) 
            continue;
          if ((index < 0) || (index >= count)) 
            continue;
          flagsRemoved[index] = true;
          final ArtZoomPageView view = thumbnails.get(index);
          if (view != null) {
            view.setVisibility(INVISIBLE);
          }
        }

        // Example: with 5 arts, selection 3 and indices 3 and 4, the forward search goes from 3 to
        // 4. Index 5 is past the end, so it turns back to 2, which survives. The pager then
        // scrolls from 3 to 2.
        int index = selectedIndex;
        boolean forward = true;
        // With no selection (-1) this loop is skipped and index stays -1. That equals
        // selectedIndex, so the first branch below reports at once.
        while ((index >= 0) && flagsRemoved[index]) {
          if (forward) {
            if (index + 1 < count) {
              index++;
            } else if (selectedIndex > 0) {
              forward = false;
              index = selectedIndex - 1;
            } else {
              index = -1;
            }
          } else {
            if (index > 0) {
              index--;
            } else {
              index = -1;
              break;
            }
          }
        }

        // The selected page survives, so there is nothing to scroll.
        if (index == selectedIndex) {
          pendingRemoval = false;
          if (callback != null) 
            callback.onArtsRemoved(indices);
        } else if (index == -1) {
          pendingRemoval = false;
          indicator.setPosition(0);
          setSelectedIndex(-1);
          if (callback != null) 
            callback.onArtsRemoved(indices);
        } else {
          // pendingRemoval stays true until the posted runnable runs.
          long delayInMillis = computeDelay(selectedIndex, index);
          pager.setCurrentItem(index, true);
          postDelayed(new ArtZoomRemoveRunnable(this, indices), delayInMillis);
        }
      }
    }
  }

  /**
   * 100 ms per page scrolled plus 100 ms, capped at 600 ms. One page gives 200 ms, three give 400
   * ms, five or more give 600 ms.
   */
  private long computeDelay(int from, int to) {
    return Math.min(
        Math.abs(to - from) * 100L + 100L, 
        600L);
  }

  /**
   * Changes the selection and, when a callback is set, fires onSelectionChanged with the old and
   * new index and art. An index outside the list gives a null art. Setting the same index fires
   * nothing.
   */
  void setSelectedIndex(int newIndex) {
    if (selectedIndex != newIndex) {
      final int oldIndex = this.selectedIndex;
      this.selectedIndex = newIndex;

      if (callback != null) {
        ArtInformation art1 = 
            ((arts == null) || (oldIndex < 0) || (oldIndex >= arts.size())) ? 
                null : arts.get(oldIndex);
        ArtInformation art2 = null;
        if ((arts != null) && (selectedIndex >= 0) && (selectedIndex < arts.size())) {
          art2 = arts.get(selectedIndex);
          // Called only for a valid new art, and only while a callback is set.
          if (listener != null) 
            listener.isSelectable(art2);
        }
        callback.onSelectionChanged(oldIndex, art1, selectedIndex, art2);
      }
    }
  }

  /**
   * Returns the selected page's image rectangle moved into this view's coordinates. It adds the
   * difference between the page's and this view's window positions. Example: page at window x
   * 1080, this view at x 0 and image left 40 give left 1120. Returns null when there is no
   * selection, no page view or no image rectangle.
   */
  public RectF getSelectedArtRect() {
    RectF rect = null;
    if (selectedIndex == -1) {

    } else {
      ArtZoomPageView view = thumbnails.get(selectedIndex);
      if (view == null) {

      } else {
        rect = view.getImageRect();
        if (rect == null) {

        } else {
          int[] position = new int[] { 0, 0 };
          view.getLocationInWindow(position);
          int[] location = new int[] { 0, 0 };
          this.getLocationInWindow(location);
          int deltaX = position[0] - location[0];
          int deltaY = position[1] - location[1];

          rect.top += deltaY;
          rect.left += deltaX;
          rect.right += deltaX;
          rect.bottom += deltaY;
        }
      }
    }
    return rect;
  }

  /**
   * Returns the whole page's bounds, not just the image, relative to this view's window position.
   * The size is width and height times the page's scale, so a 1000 by 800 page at scale 0.5 gives
   * 500 by 400.
   */
  public RectF getSelectedArtRectInWindow() {
    RectF rect = null;
    if (selectedIndex == -1) {

    } else {
      ArtZoomPageView view = thumbnails.get(selectedIndex);
      if (view == null) {

      } else {
        int[] position = new int[] { 0, 0 };
        view.getLocationInWindow(position);
        int[] location = new int[] { 0, 0 };
        this.getLocationInWindow(location);
        rect = new RectF();
        rect.top = position[1] - location[1];
        rect.left = position[0] - location[0];
        rect.right = rect.left + (view.getWidth() * view.getScaleX());
        rect.bottom = rect.top + (view.getHeight() * view.getScaleY());
      }
    }
    return rect;
  }

  public void setBackgroundVisibility(boolean isVisible) {
    // false makes the background transparent, so the views behind show through.
    final int colorID = isVisible ? 
        R.color.default_background_color : android.R.color.transparent;
        this.setBackgroundColor(getResources().getColor(colorID));
  }

  public void setPagePositionIndicatorVisibility(boolean isVisible) {
    // Same rule as updateViews: the indicator shows only for two or more arts.
    if (isVisible && (arts != null) && (arts.size() >= 2)) {
      indicator.setVisibility(VISIBLE);
    } else {
      indicator.setVisibility(INVISIBLE);
    }
  }

  /**
   * Only the selected page and its two neighbours get the new value. Other pages keep their old
   * setting.
   */
  public void setIsShowArtInformation(boolean isShow) {
    if (showArtInformation != isShow) {
      showArtInformation = isShow;
      ArtZoomPageView view1 = thumbnails.get(selectedIndex - 1);
      ArtZoomPageView view2 = thumbnails.get(selectedIndex);
      ArtZoomPageView view3 = thumbnails.get(selectedIndex + 1);
      if (view1 != null)
        view1.setIsShowArtInformation(showArtInformation);
      if (view2 != null)
        view2.setIsShowArtInformation(showArtInformation);
      if (view3 != null)
        view3.setIsShowArtInformation(showArtInformation);
    }
  }

  @Override
  public String resolveVectorFilePath(String name) {
    return (listener != null) ? listener.resolveVectorFilePath(name) : null;
  }

  @Override
  public String resolveThumbnailPath(String name) {
    return (listener != null) ? listener.resolveThumbnailPath(name) : null;
  }

  /**
   * This also overrides View.isEnabled, so the view's enabled state always comes from the
   * listener.
   */
  @Override
  public boolean isEnabled() {
    return (listener != null) ? listener.isEnabled() : false;
  }

  /**
   * A page's tag holds its art index as an Integer. Taps with no tag or with an index outside arts
   * are dropped.
   */
  @Override
  public void onItemClick(ArtZoomPageView view) {
    if ((callback != null) && (view != null)) {
      final Integer i = (Integer)view.getTag();
      if ((i != null) && (i.intValue() >= 0) && (arts != null) && (i.intValue() < arts.size())) {
        callback.onArtTapped(i.intValue(), view.getArtItem());
      }
    }
  }

  @Override
  public void onItemPinch(ArtZoomPageView view, float focusX, float focusY, float scale) {
    if (callback != null) {
      // Unlike onItemClick, this does not check view for null before reading its tag.
      final Integer i = (Integer)view.getTag();
      if (i == null) {
        // Ignore.
      } else {
        if (i.intValue() == -1) {
          // Ignore.
        } else if ((i.intValue() < 0) || (arts == null) || (i.intValue() >= arts.size())) {
          // Ignore.
        } else {
          // A pinch-in is reported only when the page was pinched below scale 0.9. Because the
          // test is negated, NaN also passes.
          if (!(scale >= 0.90f)) {
            callback.onArtPinchedIn(i.intValue(), view.getArtItem());
          }
        }
      }
    }
  }

  @Override
  public void onImageSizeChanged(ArtZoomPageView view, int width, int height) {
    if (callback != null) {
      final Integer i = (Integer)view.getTag();
      if (i == null) {
        // Ignore.
      } else {
        // Only the selected page's size change is reported.
        if (i.intValue() == selectedIndex) {
          callback.onPageImageSizeChanged(width, height);
        } else {
          // Ignore.
        }
      }
    }
  }

  /**
   * These four load events are forwarded for any page, not only the selected one, together with
   * the page's current art.
   */
  @Override
  public void onThumbnailLoadFailed(ArtZoomPageView view) {
    if (callback != null) {
      callback.onThumbnailLoadFailed(view.getArtItem());
    }
  }

  @Override
  public void onVectorLoadStarted(ArtZoomPageView view) {
    if (callback != null) {
      callback.onVectorLoadStarted(view.getArtItem());
    }
  }

  @Override
  public void onVectorLoadFailed(ArtZoomPageView view) {
    if (callback != null) {
      callback.onVectorLoadFailed(view.getArtItem());
    }
  }

  @Override
  public void onVectorLoadFinished(ArtZoomPageView view) {
    if (callback != null) {
      callback.onVectorLoadFinished(view.getArtItem());
    }
  }

}
