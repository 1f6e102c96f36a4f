package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/** The table for arts information. */
public class ArtListTableView extends ScrollView implements View.OnClickListener, ArtPathProvider, ArtThumbnailListener {
    
    /** Provides the thumbnail paths. */
    private ArtListItemListener pathProvider;
    
    /** A selection listener. */
    ArtListEventListener selectionListener;
    
    /** A loading task. */
    ArtListLoadTask loadTask;
    
    /** Device's orentation. */
    private int orientation;
    
    /** The list of art informations. */
    private List<ArtInformation> arts;
    
    /** The list of art thumbnail views. */
    List<ArtThumbnailView> thumbnailViews;
    
    /** Current selected art. (-1:none) */
    private int selectedArtIndex;
    
    /** Num of art columns. */
    private int columnCount;
    
    /** Art thumbnail view's width. */
    private int artWidth;
    
    /** Art thumbnail view's height. */
    private int artHeight;
    
    /** Space between thumbnails. */
    private int thumbnailSpace;
    
    /** True if loading is enabled, false if not. */
    private boolean loadPending;
    
    /** Saved center art index. (If this value is -1, nothing has been saved.) */
    int savedCenterArtIndex;
    
    /** Num of extra rows. */
    int extraRows;
    
    /** Frame-left-top image. */
    private Bitmap frameLeftTop;
    
    /** Frame-center-top image. */
    private Bitmap frameCenterTop;
    
    /** Frame-right-top image. */
    private Bitmap frameRightTop;
    
    /** Frame-left image. */
    private Bitmap frameLeftCenter;
    
    /** Frame-right image. */
    private Bitmap frameRightCenter;
    
    /** Frame-left-bottom image. */
    private Bitmap frameLeftBottom;
    
    /** Frame-center-bottom image. */
    private Bitmap frameCenterBottom;
    
    /** Frame-right-bottom image. */
    private Bitmap frameRightBottom;
    
    /** The content layout. */
    RelativeLayout contentLayout;
    
    /** The lock object. */
    Lock lock;
    
    /**
     * Initiate the new instance of this class.
     * @param context  the context
     */
    public ArtListTableView(Context context) {
        super(context);
        
        init(context);
    }
    
    /**
     * Initialization
     * @param context  the context
     */
    private void init(Context context) {
        if(context == null)
            throw new NullPointerException("Parameter context can't be a null.");
        
        Resources resources = context.getResources();
        
        pathProvider    = null;
        selectionListener  = null;
        loadTask        = null;
        lock            = new ReentrantLock();
        
        orientation     = resources.getConfiguration().orientation;
        arts            = null;
        // A slot holds null for an art without a view, and a slot's position equals its art index.
        thumbnailViews  = Collections.synchronizedList(new ArrayList<ArtThumbnailView>());
        selectedArtIndex       = -1;
        columnCount     = resources.getInteger(R.integer.art_list_column_num);
        thumbnailSpace  = resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_space);
        loadPending     = false;
        savedCenterArtIndex  = -1;
        extraRows       = 0;
        
        // This must run after columnCount and thumbnailSpace are set, as the size uses both.
        int[] size = computeArtSize();
        artWidth   = size[0];
        artHeight  = size[1];
        
        // Prepare the layout.
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setFillViewport(true);
        
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(resources.getColor(R.color.default_background_color));
        // Half the space as padding plus half as each thumbnail's margin makes the outer gap equal
        // to the gap between thumbnails. With thumbnailSpace 10 that is 5 + 5.
        contentLayout.setPadding(thumbnailSpace / 2, thumbnailSpace / 2, thumbnailSpace / 2, thumbnailSpace / 2);
        // A tap on empty space clears the selection.
        contentLayout.setOnClickListener(this);
        contentLayout.addOnLayoutChangeListener(new ArtListLayoutListener(this));
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);
        
        // If decoding runs out of memory, the frames decoded so far are kept and the rest stay
        // null. Every thumbnail view later receives them as they are.
        try {
            frameLeftTop      = BitmapFactory.decodeResource(resources, R.drawable.frame_small_left_top);
            frameCenterTop    = BitmapFactory.decodeResource(resources, R.drawable.frame_small_center_top);
            frameRightTop     = BitmapFactory.decodeResource(resources, R.drawable.frame_small_right_top);
            frameLeftCenter   = BitmapFactory.decodeResource(resources, R.drawable.frame_small_left_center);
            frameRightCenter  = BitmapFactory.decodeResource(resources, R.drawable.frame_small_right_center);
            frameLeftBottom   = BitmapFactory.decodeResource(resources, R.drawable.frame_small_left_bottom);
            frameCenterBottom = BitmapFactory.decodeResource(resources, R.drawable.frame_small_center_bottom);
            frameRightBottom  = BitmapFactory.decodeResource(resources, R.drawable.frame_small_right_bottom);
        } catch(OutOfMemoryError e) {
            DebugLog.error("ArtListTableView", "A memory error occurred.", e);
        }
    }
    
    /**
     * Set the path provider.
     * @param pathProvider  the path provider
     */
    public void setPathProvider(ArtListItemListener pathProvider) {
        this.pathProvider = pathProvider;
    }
    
    /**
     * Set the selection listener.
     * @param l  the selection listener
     */
    public void setSelectionListener(ArtListEventListener l) {
        this.selectionListener = l;
    }
    
    /**
     * Set the art informations.
     * @param arts  the art informations
     */
    public void setArts(List<ArtInformation> arts) {
        this.arts = arts;
        
        // Refresh the view.
        refresh();
    }
    
    /**
     * Refresh the view.
     */
    public void refresh() {
        updateViews(true, getScrollY(), getHeight());
        layoutThumbnails();
    }
    
    /**
     * Load thumbnail.
     * @param artIndex  index of arts
     */
    public void loadThumbnail(int artIndex) {
        // Only slots that currently hold a view can load, so an art without a view is skipped.
        if(artIndex < 0 || artIndex >= thumbnailViews.size())
            return;
        
        ArtThumbnailView thumb = thumbnailViews.get(artIndex);
        if(thumb != null) {
            thumb.refreshViews();
            new ArtListLoadTask(this).execute(Integer.valueOf(artIndex));
        }
    }
    
    /**
     * Get current selected art index.
     * @return index of art (-1:no selected art)
     */
    public int getCurrentSelectedArtIndex() {
        return selectedArtIndex;
    }
    
    /**
     * Get the selected art.
     * @return  the selected art
     */
    public ArtInformation getSelectedArt() {
        return (selectedArtIndex != -1 && selectedArtIndex >= 0
                && arts != null && selectedArtIndex < arts.size()) ? arts.get(selectedArtIndex) : null;
    }
    
    /**
     * Set select a art.
     * @param artIndex  art index
     */
    public void setCurrentSelectedArtIndex(int artIndex) {
        // A null or empty list ignores the call, including a deselect with -1.
        if(arts != null && arts.size() > 0)
            updateSelection(artIndex);
    }
    
    /**
     * Update selection.
     * @param artIndex  art index
     */
    private void updateSelection(int artIndex) {
        if(selectedArtIndex != artIndex) {
            // Deselect the current selected art thumbnail view.
            int oldSelected = selectedArtIndex;
            // The new index is stored even when it is out of range. It then selects no view, and
            // the listener gets null for the new art.
            selectedArtIndex = artIndex;
            
            ArtInformation oldArt   = null;
            ArtInformation newArt = null;
            // A null slot means the art has no view. After updateViews the list is no longer than
            // arts, so the index still reads from arts.
            if(oldSelected != -1 && oldSelected >= 0 && oldSelected < thumbnailViews.size()) {
                ArtThumbnailView thumb = thumbnailViews.get(oldSelected);
                if(thumb != null) {
                    oldArt = thumb.getArtInfo();
                    thumb.setSelected(false);
                } else {
                    oldArt = arts.get(oldSelected);
                }
            }
            
            // Select the art thumbnail view.
            if(selectedArtIndex != -1 && selectedArtIndex >= 0 && selectedArtIndex < thumbnailViews.size()) {
                ArtThumbnailView thumb = thumbnailViews.get(selectedArtIndex);
                if(thumb != null) {
                    newArt = thumb.getArtInfo();
                    thumb.setSelected(true);
                } else {
                    newArt = arts.get(selectedArtIndex);
                }
            }
            
            // Callback.
            if(selectionListener != null)
                selectionListener.onTableSelectionChanged(oldSelected, oldArt, selectedArtIndex, newArt);
        }
    }
    
    /**
     * Set the selected art.
     * @param art  the art to select
     */
    public void setSelectedArt(ArtInformation art) {
        if(arts != null && arts.size() > 0) {
            // A reference comparison decides whether anything changes. indexOf uses equals, and an
            // art not in the list leaves the selection as it is.
            if(getSelectedArt() != art) {
                int index = arts.indexOf(art);
                if(index != -1)
                    updateSelection(index);
            }
        }
    }
    
    /**
     * Update views.
     * @param forceRefresh  true if forcefully refresh, false if not
     * @param scrollY  scroll-y of the view port
     * @param viewHeight  height of the view port
     */
    private void updateViews(boolean forceRefresh, int scrollY, int viewHeight) {
        if(arts != null && arts.size() > 0) {
            // Cancel the loading task.
            cancelLoadTask();
            
            // Obtain art indices.
            int firstRow = getFirstArtIndex(scrollY);
            int lastRow  = getLastArtIndex(scrollY, viewHeight);
            
            // Clear the unused views.
            int artIndex;
            int artCount = arts.size();
            Queue<ArtThumbnailView> garbages = new LinkedList<ArtThumbnailView>();
            
            // Slot and view changes below are made while holding lock.
            lock.lock();
            // Slots below the visible window are emptied and their views queued for reuse. The
            // list is padded with null up to min(firstRow, artCount) so that a slot's position
            // always equals its art index. For example, with 3 columns and firstRow 6, slots 0 to
            // 5 exist but hold null.
            int end1 = Math.min(firstRow, artCount);
            for(artIndex = 0; artIndex < end1; ++artIndex) {
                if(artIndex < thumbnailViews.size() && thumbnailViews.get(artIndex) != null) {
                    // Delete the thumbnail view.
                    ArtThumbnailView thumb = thumbnailViews.get(artIndex);
                    thumb.setArtInfo(null);
                    garbages.add(thumb);
                    thumbnailViews.set(artIndex, null);
                } else if(artIndex >= thumbnailViews.size()) {
                    // Allocate the thumbnail view.
                    thumbnailViews.add(null);
                }
            }
            for(artIndex = lastRow; artIndex < artCount; ++artIndex) {
                if(artIndex < thumbnailViews.size() && thumbnailViews.get(artIndex) != null) {
                    // Delete the thumbnail view.
                    ArtThumbnailView thumb = thumbnailViews.get(artIndex);
                    thumb.setArtInfo(null);
                    garbages.add(thumb);
                    thumbnailViews.set(artIndex, null);
                }
            }
            
            // Count the number of loading require art thumbnail views.
            int needLoad = 0;
            
            // Create and update the thumbnail views.
            int end2 = Math.min(lastRow, artCount);
            // Because of the padding, the list size equals artIndex whenever a slot is appended
            // here, so appending keeps the position aligned with the art index. Released views are
            // reused before new ones are created.
            for(artIndex = firstRow; artIndex < end2; ++artIndex) {
                ArtInformation art = arts.get(artIndex);
                ArtThumbnailView thumb;
                
                if(thumbnailViews.size() <= artIndex) {
                    // Allocate the thumbnail view.
                    if(!garbages.isEmpty()) {
                        thumb = garbages.poll();
                    } else {
                        // Create a new view.
                        thumb = createThumbnailView();
                    }
                    thumbnailViews.add(thumb);
                } else if(thumbnailViews.get(artIndex) == null) {
                    // Allocate the thumbnail view.
                    if(!garbages.isEmpty()) {
                        thumb = garbages.poll();
                    } else {
                        // Create a new view.
                        thumb = createThumbnailView();
                    }
                    thumbnailViews.set(artIndex, thumb);
                } else {
                    // Obtain the view.
                    thumb = thumbnailViews.get(artIndex);
                }
                // forceRefresh rebinds the art even when the same object is already shown, so
                // changes inside an ArtInformation reach the view.
                if(thumb.getArtInfo() != art || forceRefresh) {
                    thumb.setArtInfo(art);
                }
                
                // The tag carries the art index read back by the click, double-tap, load-failure
                // and image-size callbacks. It is rewritten on every pass because a recycled view
                // may have served another art.
                thumb.setTag(Integer.valueOf(artIndex));
                thumb.setSelected(selectedArtIndex == artIndex);
                
                if(!thumb.isLoaded()) {
                    ++needLoad;
                }
            }
            
            // Views not reused for the visible window leave the layout here, so only the rows in
            // the window keep an attached view.
            while(!garbages.isEmpty()) {
                ArtThumbnailView thumb = garbages.poll();
                removeThumbnailView(thumb);
            }
            
            // This drops slots beyond the art count when the list has shrunk. Walking from the end
            // keeps the indices still to be visited unshifted while removing.
            if(arts.size() < thumbnailViews.size()) {
                for(artIndex = thumbnailViews.size() - 1; artIndex >= arts.size(); --artIndex) {
                    ArtThumbnailView thumb = thumbnailViews.get(artIndex);
                    if(thumb != null) {
                        removeThumbnailView(thumb);
                    }
                    thumbnailViews.remove(artIndex);
                }
            }
            lock.unlock();
            
            // Call loading task if need.
            if(loadPending && needLoad > 0) {
                // loadTask was cancelled above, and clearing the field makes startThumbnailLoad
                // start a new task. This happens only when loading is enabled and at least one
                // visible view still lacks its image.
                loadTask = null;
                startThumbnailLoad();
            }
        } else {
            // Clear all.
            removeAllThumbnailViews();
            // With no arts there is nothing to select, so the selection resets without notifying
            // the listener.
            selectedArtIndex = -1;
        }
    }
    
    /**
     * Create a new art thumbnail view.
     * @return  the art thumbnail view
     */
    private ArtThumbnailView createThumbnailView() {
        ArtThumbnailView view = new ArtThumbnailView(getContext());
        
        view.setFrameBitmaps(frameLeftTop,
                                frameCenterTop,
                                frameRightTop,
                                frameLeftCenter,
                                frameRightCenter,
                                frameLeftBottom,
                                frameCenterBottom,
                                frameRightBottom);
        
        view.setPathResolver(this);
        view.setListener(this);
        view.setOnClickListener(this);
        
        // The view starts at the top-left. Its real position comes from layoutThumbnails, which
        // every caller of updateViews runs right after.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(artWidth, artHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        contentLayout.addView(view, layoutParams);
        return view;
    }
    
    /**
     * Remove the specified thumbnail view.
     * @param thumbnail  the thumbnail view
     */
    private void removeThumbnailView(ArtThumbnailView thumbnail) {
        // The listeners and resolver are cleared so a view taken out of the layout no longer calls
        // back into this table.
        if(thumbnail != null) {
            thumbnail.setArtInfo(null);
            thumbnail.setPathResolver(null);
            thumbnail.setListener(null);
            thumbnail.setOnClickListener(null);
            contentLayout.removeView(thumbnail);
        }
    }
    
    /**
     * Remove all thumbnail views.
     */
    private void removeAllThumbnailViews() {
        // Cancel the loading task.
        cancelLoadTask();
        
        // Clear the thumbnail list.
        for(ArtThumbnailView thumbnail : thumbnailViews) {
            if(thumbnail != null)
                removeThumbnailView(thumbnail);
        }
        thumbnailViews.clear();
    }
    
    /**
     * Layout all thumbnails.
     */
    private void layoutThumbnails() {
        int artCount = thumbnailViews.size();
        int xTotal   = artWidth + thumbnailSpace;
        int yTotal   = artHeight + thumbnailSpace;
        for(int artIndex = 0; artIndex < artCount; ++artIndex) {
            // Art n goes to column n % columnCount and row n / columnCount. With 3 columns,
            // thumbnailSpace 10 and artWidth 190, art 7 sits in column 1 row 2 with leftMargin 5 +
            // 200. Only margins change here, and one requestLayout applies them all.
            int x = artIndex % columnCount;
            int y = artIndex / columnCount;
            
            ArtThumbnailView thumb = thumbnailViews.get(artIndex);
            if(thumb != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)thumb.getLayoutParams();
                layoutParams.width      = artWidth;
                layoutParams.height     = artHeight;
                layoutParams.leftMargin = thumbnailSpace / 2 + x * xTotal;
                layoutParams.topMargin  = thumbnailSpace / 2 + y * yTotal;
            }
        }
        contentLayout.requestLayout();
    }
    
    /**
     * Calculate the art size.
     * @return  {artWidth, artHeight}
     */
    private int[] computeArtSize() {
        // This is called from init before layout, when width and height are 0. idealWidth is then
        // negative, so the frame-based minimum width is used.
        return calculateArtSize(getWidth(), getHeight());
    }
    
    /**
     * Calculate the art size.
     * @param parentWidth  parent's width
     * @param parentHeight  parent's height
     * @return  {artWidth, artHeight}
     */
    @SuppressWarnings("unused")
    private int[] calculateArtSize(int parentWidth, int parentHeight) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        
        // Calculate the art width.
        int thumbnailWidth  = resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_max_size);
        int thumbnailHeight = resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_max_size);
        
        int smallFrameSize    = resources.getDimensionPixelSize(R.dimen.art_small_frame_size);
        int thumbnailBorderSize  = resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_selector_border_width);
        int artWidth     = thumbnailWidth + smallFrameSize * 2 + thumbnailBorderSize * 2;
        // This fits the columns to the parent width minus 10 dp and thumbnailSpace beside every
        // column. With width 1080, density 3, thumbnailSpace 10 and 3 columns, (1080 - 30 - 40) /
        // 3 = 336. The frame-based width is the lower bound, so thumbnails never get narrower than
        // the image plus frame and border.
        int idealWidth   = (parentWidth - (int)(10 * metrics.density) - thumbnailSpace * (columnCount + 1)) / columnCount;
        artWidth         = Math.max(artWidth, idealWidth);
        
        // Calculate the text height.
        int             textSize = resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_text_size);
        Paint           paint    = new Paint();
        Paint.FontMetrics fm;
        float           textDescent, textAscent;
        int             textHeight;
        
        paint.setTextSize(textSize);
        fm          = paint.getFontMetrics();
        // The text band spans the font's top-to-bottom extent. Both values are taken as magnitudes
        // because top is negative.
        textDescent = Math.abs(fm.top);
        textAscent  = Math.abs(fm.bottom);
        textHeight  = (int)(textAscent + textDescent);
        
        // Calculate the art height.
        int artHeight = thumbnailHeight + (smallFrameSize * 2);
        artHeight     += resources.getDimensionPixelSize(R.dimen.art_list_art_thumbnail_text_bottom_space);
        artHeight     += textHeight;
        artHeight     += thumbnailBorderSize * 2;
        
        // Construct the return value.
        int[] size = new int[2];
        size[0] = artWidth;
        size[1] = artHeight;
        
        return size;
    }
    
    /**
     * Update the size of views.
     * @param parentWidth  parent's width
     * @param parentHeight  parent's height
     */
    private void updateSize(int parentWidth, int parentHeight) {
        int[] size = calculateArtSize(parentWidth, parentHeight);
        artWidth   = size[0];
        artHeight  = size[1];
        
        // Update the size of content layout.
        LayoutParams layoutParams = (LayoutParams)contentLayout.getLayoutParams();
        
        if(arts != null && arts.size() > 0) {
            int artCount = arts.size();
            // Rows round up: 7 arts in 3 columns give 3 rows. The content is then 3 * (artHeight +
            // thumbnailSpace) + thumbnailSpace tall, matching the row tops used for scrolling.
            int rows = (artCount / columnCount) + ((artCount % columnCount > 0) ? 1 : 0);
            layoutParams.height = (artHeight + thumbnailSpace) * rows + thumbnailSpace;
        } else {
            // With no arts the content fills the viewport, since fill-viewport is on.
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
        
        // Layout the thumbnails.
        layoutThumbnails();
    }
    
    /**
     * Enable loading.
     */
    public void enableLoading() {
        loadPending = true;
        
        if(arts != null && arts.size() > 0)
            startThumbnailLoad();
    }
    
    /**
     * Disable loading.
     */
    public void disableLoading() {
        if(loadPending) {
            loadPending = false;
            cancelLoadTask();
        }
    }
    
    /**
     * Start the loading task.
     */
    private void startThumbnailLoad() {
        // A new task starts unless the stored one is running and not cancelled.
        if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING || loadTask.isCancelled())
            new ArtListLoadTask(this).execute();
    }
    
    /**
     * Cancel the loading task.
     */
    private void cancelLoadTask() {
        if(loadTask != null) {
            // Only a running, not yet cancelled task is cancelled and forgotten; a pending one
            // stays in loadTask. cancel(true) may interrupt its worker thread.
            if(loadTask.getStatus() != AsyncTask.Status.PENDING
                    && loadTask.getStatus() != AsyncTask.Status.FINISHED
                    && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }
    
    /**
     * Get current center art index.
     * @return  art index
     */
    public int getCenterArtIndex() {
        int width   = getWidth();
        int height  = getHeight();
        // The viewport center in content coordinates is divided by the cell pitch. With width 630,
        // thumbnailSpace 10 and artWidth 190, x is 310 and the column is 1. The result is not
        // bounded by the art count.
        int x       = (width - thumbnailSpace) / 2;
        int y       = getScrollY() + (height - thumbnailSpace) / 2;
        int artX    = x / (artWidth + thumbnailSpace);
        int artY    = y / (artHeight + thumbnailSpace);
        return artX + artY * columnCount;
    }
    
    /**
     * Scroll to the art position.
     * @param artIndex  art index
     */
    public void scrollToArtIndex(int artIndex) {
        int yHeight = artHeight + thumbnailSpace;
        // This uses the same row-top formula as getFirstRowIndex. The view scrolls only when the
        // row is partly off screen: to the row's top when it is above, or so its bottom meets the
        // viewport bottom when it is below.
        int y = thumbnailSpace + (artIndex / columnCount) * yHeight;
        
        int top     = getScrollY();
        int bottom  = top + getHeight();
        
        if(y < top) {
            // Scroll and show the top of row.
            setScrollY(y);
        } else if(bottom < y + yHeight) {
            // Scroll and show the bottom of row.
            setScrollY(y + yHeight - getHeight());
        }
    }
    
    /**
     * Get the selected art bounds in window coordinate.
     * @return  the bounds
     */
    public RectF getSelectedArtBounds() {
        RectF bounds = null;
        
        if(selectedArtIndex != -1 && selectedArtIndex >= 0 && selectedArtIndex < thumbnailViews.size()) {
            ArtThumbnailView thumb = thumbnailViews.get(selectedArtIndex);
            if(thumb != null) {
                int[] loc1 = new int[]{ 0, 0 };
                thumb.getLocationInWindow(loc1);
                
                int[] loc2 = new int[]{ 0, 0 };
                getLocationInWindow(loc2);
                
                bounds = new RectF();
                // The offset is taken from this view's own window position, so the rect is
                // relative to the table. Its size includes the thumbnail's scale properties.
                bounds.top = loc1[1] - loc2[1];
                bounds.left = loc1[0] - loc2[0];
                bounds.right = bounds.left + thumb.getWidth() * thumb.getScaleX();
                bounds.bottom = bounds.top + thumb.getHeight() * thumb.getScaleY();
            }
        }
        
        return bounds;
    }
    
    /**
     * Get the selected art thumbnail bounds in window coordinate.
     * @return  the bounds
     */
    public RectF getSelectedThumbnailBounds() {
        RectF bounds = null;
        
        if(selectedArtIndex != -1 && selectedArtIndex >= 0 && selectedArtIndex < thumbnailViews.size()) {
            ArtThumbnailView thumb = thumbnailViews.get(selectedArtIndex);
            if(thumb != null) {
                bounds = thumb.getImageRect();
                
                if(bounds != null) {
                    int[] loc1 = new int[]{ 0, 0 };
                    thumb.getLocationInWindow(loc1);
                    
                    int[] loc2 = new int[]{ 0, 0 };
                    getLocationInWindow(loc2);
                    
                    // This shifts the image rect by the thumbnail's offset from this view.
                    int x = loc1[0] - loc2[0];
                    int y = loc1[1] - loc2[1];
                    
                    bounds.top += y;
                    bounds.left += x;
                    bounds.right += x;
                    bounds.bottom += y;
                }
            }
        }
        
        return bounds;
    }
    
    /**
     * Set the column count.
     * @param columnCount  the column count to set
     */
    private void setColumnCount(int columnCount) {
        if(this.columnCount != columnCount) {
            this.columnCount = columnCount;
            
            layoutThumbnails();
        }
    }
    
    /**
     * Remove the specified art.
     * @param artIndex  index of art
     */
    public void removeArt(int artIndex) {
        List<Integer> indices = new ArrayList<Integer>(1);
        indices.add(Integer.valueOf(artIndex));
        animateArtsRemoval(indices);
    }
    
    /**
     * Animate to remove the specified art.
     * @param artIndices  list of art index
     */
    public void animateArtsRemoval(List<Integer> artIndices) {
        if(artIndices == null || artIndices.size() <= 0 || arts == null || arts.size() <= 0)
            return;
        
        // Resolve the animation rows.
        int rows = artIndices.size() / columnCount;
        extraRows = rows + ((artIndices.size() % columnCount > 0) ? 1 : 0);
        
        // Start the animation.
        ScaleAnimation scaleAnim = null;
        
        int startIndex = getFirstVisibleArtIndex();
        int endIndex   = getLastVisibleArtIndex();
        
        // Update the views.
        updateViews(false, getScrollY(), getHeight());
        layoutThumbnails();
        
        long durationMillis = getResources().getInteger(R.integer.default_animation_duration);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        
        // Only removed arts with a view in the visible range shrink, each toward its own center.
        // The listener goes on the last scale animation created, since all share one duration. If
        // none was started, the shift begins at once.
        for(Integer artIndex : artIndices) {
            if(artIndex != -1 && artIndex >= startIndex && endIndex > artIndex
                    && artIndex < thumbnailViews.size()) {
                // Resolve the art thumbnail view.
                View thumb = thumbnailViews.get(artIndex);
                if(thumb != null) {
                    float px = thumb.getWidth();
                    float py = thumb.getHeight();
                    
                    scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, px / 2f, py / 2f);
                    scaleAnim.setDuration(durationMillis);
                    scaleAnim.setFillAfter(true);
                    scaleAnim.setInterpolator(interpolator);
                    scaleAnim.setRepeatCount(0);
                    
                    thumb.startAnimation(scaleAnim);
                }
            }
        }
        
        if(scaleAnim == null) {
            // Apply the reposition animation.
            shiftArtsAfterRemoval(artIndices);
        } else {
            // Set a event listener.
            scaleAnim.setAnimationListener(new ArtListRemoveAnimationListener(this, artIndices));
        }
    }
    
    /**
     * Fade out arts.
     * @param listener event listener
     * @return true if an animation was started, false if not
     */
    public boolean fadeOutArts(Animation.AnimationListener listener) {
        return animateArtsAlpha(1f, 0f, listener);
    }
    
    /**
     * Fade in arts.
     * @param listener event listener
     * @return true if an animation was started, false if not
     */
    public boolean fadeInArts(Animation.AnimationListener listener) {
        return animateArtsAlpha(0f, 1f, listener);
    }
    
    /**
     * Animate to change arts alpha.
     * @param fromAlpha  from alpha
     * @param toAlpha  to alpha
     * @param listener  event listener
     * @return true if an animation was started, false if not
     */
    public boolean animateArtsAlpha(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        boolean hasAnimation = false;
        
        if(arts == null || arts.size() <= 0)
            return hasAnimation;
        
        long durationMillis = getResources().getInteger(R.integer.default_animation_duration);
        LinearInterpolator interpolator = new LinearInterpolator();
        
        // Animate art alpha.
        AlphaAnimation alphaAnim = null;
        
        int startIndex = getFirstVisibleArtIndex();
        int endIndex   = getLastVisibleArtIndex();
        
        // The selected art is left out so it keeps its alpha. Only the last animation created
        // gets the listener. Fill before and after hold fromAlpha before the start
        // and toAlpha after the end.
        for(int n = startIndex; n < endIndex; ++n) {
            // Skip the current selected art thumbnail.
            if(n == selectedArtIndex)
                continue;
            
            if(n >= thumbnailViews.size())
                break;
            
            ArtThumbnailView thumb = thumbnailViews.get(n);
            if(thumb != null) {
                alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
                alphaAnim.setDuration(durationMillis);
                alphaAnim.setFillAfter(true);
                alphaAnim.setFillEnabled(true);
                alphaAnim.setFillBefore(true);
                alphaAnim.setInterpolator(interpolator);
                alphaAnim.setRepeatCount(0);
                
                thumb.startAnimation(alphaAnim);
                hasAnimation = true;
            }
        }
        
        if(alphaAnim != null)
            alphaAnim.setAnimationListener(listener);
        
        return hasAnimation;
    }
    
    /**
     * Set visibility of the current selected art thumbnail view.
     * @param viewVisibility  view visibility
     */
    public void setCurrentSelectedArtThumbnailViewVisibility(int viewVisibility) {
        if(selectedArtIndex != -1 && selectedArtIndex >= 0 && selectedArtIndex < thumbnailViews.size()) {
            ArtThumbnailView thumb = thumbnailViews.get(selectedArtIndex);
            if(thumb != null)
                thumb.setVisibility(viewVisibility);
        }
    }
    
    /**
     * Clear all animations.
     */
    public void clearAnimations() {
        for(ArtThumbnailView thumb : thumbnailViews) {
            if(thumb != null) {
                int visibility = thumb.getVisibility();
                if(visibility == View.INVISIBLE)
                    thumb.setVisibility(View.VISIBLE);
                
                Animation anim = thumb.getAnimation();
                if(anim != null) {
                    // The listener is removed first so resetting or cancelling no longer reaches
                    // it. Views hidden during the removal shift have been made visible again
                    // above.
                    anim.setAnimationListener(null);
                    
                    if(anim.hasStarted()) {
                        if(!anim.hasEnded()) {
                            anim.reset();
                        } else {
                            anim.cancel();
                        }
                    }
                    
                    thumb.clearAnimation();
                }
            }
        }
    }
    
    static void updateArtEntry(ArtListTableView tableView, List<Integer> artIndices) {
        tableView.shiftArtsAfterRemoval(artIndices);
    }
    
    /**
     * Shift the arts after the specified art removed.
     * @param artIndices  list of art index
     */
    private void shiftArtsAfterRemoval(List<Integer> artIndices) {
        if(artIndices == null || artIndices.size() <= 0 || arts == null || arts.size() <= 0) {
            return;
        }
        
        // Shifting happens only if at least one art remains. Otherwise the listener is told
        // directly and extraRows is reset.
        if(arts.size() - artIndices.size() > 0) {
            // Start the animation.
            TranslateAnimation  transAnim = null;
            
            int startIndex  = getFirstVisibleArtIndex();
            int endIndex    = getLastVisibleArtIndex();
            long durationMillis  = getResources().getInteger(R.integer.default_animation_duration);
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            
            // Call the animation.
            int index = 0;
            int xWidth    = artWidth + thumbnailSpace;
            int yHeight  = artHeight + thumbnailSpace;
            int artCount = thumbnailViews.size();
            // Removed indices must be ascending. index counts the removals so far, and every later
            // art slides back by that count. An art after several removed ones gets setAnimation
            // once per preceding removal, and the last, largest shift wins. With removals 2 and 5
            // and 3 columns, art 6 ends with a shift of 2, from column 0 row 2 to column 1 row 1,
            // so dx = +xWidth and dy = -yHeight.
            for(Integer artIndex : artIndices) {
                if(artIndex >= endIndex)
                    break;
                
                ArtThumbnailView thumb = thumbnailViews.get(artIndex);
                if(thumb != null) {
                    thumb.setVisibility(View.INVISIBLE);
                }
                
                ++index;
                
                int nStart = Math.max(startIndex, artIndex + 1);
                int nEnd   = Math.min(endIndex + artIndex, artCount);
                
                for(int n = nStart; n < nEnd; ++n) {
                    if(n >= thumbnailViews.size())
                        break;
                    
                    thumb = thumbnailViews.get(n);
                    if(thumb != null) {
                        int oldX = n % columnCount;
                        int oldY = n / columnCount;
                        int newX = (n - index) % columnCount;
                        int newY = (n - index) / columnCount;
                        
                        transAnim = new TranslateAnimation(0f, newX * xWidth - oldX * xWidth, 0f, newY * yHeight - oldY * yHeight);
                        transAnim.setDuration(durationMillis);
                        transAnim.setFillAfter(true);
                        transAnim.setInterpolator(interpolator);
                        transAnim.setRepeatCount(0);
                        
                        // setAnimation only attaches the animation. The attached animations are
                        // started together below so they run in step.
                        thumb.setAnimation(transAnim);
                    }
                }
            }
            
            // No art after a removed one had a view in range, so there is nothing to slide and the
            // follow-up is posted to run later.
            if(transAnim == null) {
                post(new ArtListRemovalEndRunnable(this, artIndices));
            } else {
                transAnim.setAnimationListener(new ArtListShiftAnimationListener(this, artIndices));
                
                // All attached animations start at once. The listener sits on the last one
                // created, and they share one duration.
                for(ArtThumbnailView thumb : thumbnailViews) {
                    if(thumb != null) {
                        if(thumb.getAnimation() != null)
                            thumb.getAnimation().start();
                    }
                }
            }
        } else {
            // Exists no arts.
            if(selectionListener != null)
                selectionListener.onTableArtsRemoved(artIndices);
            
            extraRows = 0;
        }
    }
    
    /**
     * Bring views to the front.
     */
    void bringViewsToFront(List<Integer> artIndices) {
        if(artIndices == null || artIndices.size() <= 0) {
            return;
        }
        
        int countToMove = thumbnailViews.size();
        int numberSize     = artIndices.size();
        // Each removed slot moves to the end of the list, and its view moves to the end of the
        // layout's child order. Indices must be ascending, and n is subtracted because each
        // earlier removal has shifted later slots down by one. For [2, 5], slot 2 is taken first,
        // then slot 4 holds the former 5. A null slot is dropped and not appended, so the list
        // shortens.
        for(int artIndex = 0, n = 0; artIndex < countToMove && n < numberSize;) {
            if(artIndex == artIndices.get(n).intValue() - n) {
                ++n;
                
                ArtThumbnailView thumb = thumbnailViews.remove(artIndex);
                if(thumb != null) {
                    thumbnailViews.add(thumb);
                    
                    contentLayout.removeView(thumb);
                    contentLayout.addView(thumb);
                }
                
                countToMove   = thumbnailViews.size();
            } else {
                ++artIndex;
            }
        }
    }
    
    /**
     * Get the first visible row index.
     * @return  row index.
     */
    @SuppressWarnings("unused")
    public int getFirstVisibleRowIndex() {
        return getFirstRowIndex(getScrollY());
    }
    
    /**
     * Get the first visible row index.
     * @param scrollY  the scroll-y
     * @return  row index.
     */
    public int getFirstRowIndex(int scrollY) {
        int yHeight = artHeight + thumbnailSpace;
        // The top of row r sits at thumbnailSpace + r * (artHeight + thumbnailSpace): half the
        // space comes from the content padding and half from the thumbnail's top margin. Integer
        // division truncates toward zero. With thumbnailSpace 10 and artHeight 190, scrollY 450
        // gives 440 / 200 = row 2, whose top at 410 is still partly on screen.
        int n = (scrollY - thumbnailSpace) / yHeight;
        
        // The remainder is negative only when scrollY is below thumbnailSpace, and the result is
        // then clamped to row 0 either way. extraRows widens the window upward by that many rows.
        if(scrollY - thumbnailSpace - n * yHeight < 0)
            return Math.max(0, n - extraRows - 1);  // Adds one more row when the first row is appeared a little.
        
        return Math.max(0, n - extraRows);
    }
    
    /**
     * Get the first visible art index.
     * @return  art index
     */
    @SuppressWarnings("unused")
    public int getFirstVisibleArtIndex() {
        return getFirstArtIndex(getScrollY());
    }
    
    /**
     * Get the first art index.
     * @param scrollY  the scroll-y
     * @return  art index
     */
    public int getFirstArtIndex(int scrollY) {
        return getFirstRowIndex(scrollY) * columnCount;
    }
    
    /**
     * Get the last visible row index.
     * @return  row index.
     */
    public int getLastVisibleRowIndex() {
        return getLastRowIndex(getScrollY(), getHeight());
    }
    
    /**
     * Get the last visible row index.
     * @param scrollY  the scroll-y
     * @param viewHeight  height of the view
     * @return  row index.
     */
    public int getLastRowIndex(int scrollY, int viewHeight) {
        int lastY    = scrollY + viewHeight;
        int yTotal   = thumbnailSpace + artHeight;
        // This rounds up so a partly shown row is included, and the result is an exclusive end
        // row. With scrollY 450, viewHeight 800, thumbnailSpace 10 and artHeight 190, lastY is
        // 1250 and 1240 / 200 is 6 with remainder 40. So 7 is returned and rows 0 to 6 are
        // covered. extraRows then extends the window downward.
        int index    = (lastY - thumbnailSpace) / yTotal;
        if(lastY - thumbnailSpace - index * yTotal > 0)
            ++index;
        return index + extraRows;
    }
    
    /**
     * Get the last visible art index.
     * @return  art index
     */
    public int getLastVisibleArtIndex() {
        return getLastArtIndex(getScrollY(), getHeight());
    }
    
    /**
     * Get the last art index.
     * @param scrollY  the scroll-y
     * @param viewHeight  height of the view
     * @return  art index
     */
    public int getLastArtIndex(int scrollY, int viewHeight) {
        // This is an exclusive end index, clamped to the art count. arts must be non-null here.
        return Math.min(arts.size(), getLastRowIndex(scrollY, viewHeight) * columnCount);
    }
    
    /**
     * Set the art thumbnail view's alpha.
     * @param alpha  the alpha to set.
     */
    public void setArtThumbnailViewAlpha(float alpha) {
        for(ArtThumbnailView thumbnail : thumbnailViews) {
            if(thumbnail != null) {
                thumbnail.setAlpha(alpha);
            }
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
// View.
    
    /* (Non Javadoc)
     * @see android.widget.ScrollView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode        = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode     = MeasureSpec.getMode(heightMeasureSpec);
        
        // An UNSPECIFIED mode gives no usable size, so the art size is recomputed only for bounded
        // specs. This runs before super.onMeasure so the new content height applies in this pass.
        if(widthSpecMode != MeasureSpec.UNSPECIFIED
                && heightSpecMode != MeasureSpec.UNSPECIFIED) {
            int widthSpecSize  = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            
            updateSize(widthSpecSize, heightSpecSize);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /* (Non Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Update the views.
        updateViews(false, getScrollY(), h);
        layoutThumbnails();
        
        // Notify the size of art list items to change.
        post(new ArtListLayoutRunnable(this));
        // The layout runnable is posted to run after this callback returns, while the listener
        // hears the new art size at once.
        if(selectionListener != null)
            selectionListener.onTableArtSizeChanged(artWidth, artHeight);
    }
    
    /* (Non Javadoc)
     * @see android.widget.ScrollView#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScollY);
        
        if(scrollX != oldScrollX || scrollY != oldScollY) {
            // Scroll changes rebind views to the newly visible rows and place them.
            updateViews(false, scrollY, getHeight());
            layoutThumbnails();
            
            post(new ArtListRelayoutRunnable(this));
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
// ArtPathProvider
    
    /* (Non Javadoc)
     * @see jp.ne.cytemex.ibispaintx.app.artlist.ArtPathProvider#resolveThumbnailPath(java.lang.String)
     */
    @Override
    public String resolveThumbnailPath(String path) {
        if(pathProvider != null)
            return pathProvider.resolveThumbnailPath(path);
        return null;
    }
    
////////////////////////////////////////////////////////////////////////////////
// EventListener of ArtThumbnailView.
    /* (Non Javadoc)
     * @see jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailListener#onThumbnailDoubleTap(jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailView)
     */
    @Override
    public void onThumbnailDoubleTap(ArtThumbnailView view) {
        if(selectionListener != null) {
            Integer artIndex = (Integer)view.getTag();
            if(artIndex != null && artIndex.intValue() >= 0
                    && arts != null && artIndex.intValue() < arts.size()) {
                selectionListener.onTableArtTapped(artIndex.intValue(), view.getArtInfo());
            }
        }
    }
    
    /* (Non Javadoc)
     * @see jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailListener#onImageSizeChanged(jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailView, int, int)
     */
    @Override
    public void onImageSizeChanged(ArtThumbnailView view, int newImageWidth, int newImageHeight) {
        if(selectionListener != null) {
            Integer artIndex = (Integer)view.getTag();
            // Only the view in the last slot reports image size changes.
            if(artIndex != null && artIndex.intValue() == thumbnailViews.size() - 1) {
                selectionListener.onTableImageSizeChanged(newImageWidth, newImageHeight);
            }
        }
    }
    
    /* (Non Javadoc)
     * @see jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailListener#onLoadFailed(jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailView)
     */
    @Override
    public void onLoadFailed(ArtThumbnailView view) {
        if(selectionListener != null) {
            Integer artIndex = (Integer)view.getTag();
            if(artIndex != null && artIndex.intValue() >= 0
                    && arts != null && artIndex.intValue() < arts.size()) {
                selectionListener.onTableThumbnailLoadFailed(view.getArtInfo());
            }
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
// OnClickListener.
    
    /* (Non Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // A click on the empty content area clears the selection. Thumbnail clicks select by the
        // tag written in updateViews.
        if(view == contentLayout) {
            setCurrentSelectedArtIndex(-1);
        } else if(view instanceof ArtThumbnailView) {
            Integer artIndex = (Integer)view.getTag();
            if(artIndex != null && artIndex.intValue() >= 0
                    && arts != null && artIndex.intValue() < arts.size()) {
                setCurrentSelectedArtIndex(artIndex.intValue());
            }
        }
    }

////////////////////////////////////////////////////////////////////////////////
// ComponentCallbacks.
    
    /* (Non Javadoc)
     * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if(orientation != newConfig.orientation) {
            // Save the current center art index.
            orientation     = newConfig.orientation;
            // The index is saved before the column count changes, because it is computed from the
            // current columns. setColumnCount relays out only when the count differs.
            savedCenterArtIndex  = getCenterArtIndex();  // Save the current center art index.
            setColumnCount(getResources().getInteger(R.integer.art_list_column_num));
        }
    }
}
