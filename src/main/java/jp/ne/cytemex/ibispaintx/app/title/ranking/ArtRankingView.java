/*
 * A vertical panel with a header that shows the ranking title and a list area that holds a loading
 * indicator, an error label and one thumbnail view per ranking art. refresh cancels any running
 * work and starts a RankingFetchTask for defaultPeriod. populateArts turns a list of arts into
 * thumbnails chained left to right in the list area. Scrolling runs as a timed loop:
 * startScrolling sets the flag and scheduleScroll posts an AnimateScrollRunnable after the
 * configured interval. animateScroll slides the visible run of thumbnails left by one slot and
 * attaches a ScrollAnimationListener to the first animation. advanceScroll then moves scrollIndex
 * on by one and rechains the thumbnails from the new head. The thumbnails list, scrollIndex and
 * the scrolling flag are shared by all of these steps.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * 複数のアートサムネイルボタンを囲む領域ビュー
 */
public class ArtRankingView extends LinearLayout implements ThumbnailClickListener {

    /**
     * Every fetch started by refresh uses this period.
     */
    static final RankingPeriod defaultPeriod = RankingPeriod.Default;

    /**
     * Holds the orientation read at init, so onConfigurationChanged can tell a real orientation
     * change from any other configuration change.
     */
    int orientation;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private RelativeLayout listLayout;
    ProgressBar loadingIndicator;

    private TextView errorText;

    /**
     * Decoded once in init and set on each new thumbnail before its image load starts; stays null
     * if decoding ran out of memory.
     */
    private Bitmap crownIcon;

//アートランキングリストの元データ
    private List<ArtRankingThumbnailView> thumbnails;
//表示先頭のインデックス
    private int scrollIndex;
//スクロール中の真偽値
    private boolean scrolling;
//選択時のリスナ
    private RankingArtListener listener;

    /**
     * The latest fetch task; isLoading and cancelLoading check its status, and each refresh
     * replaces it.
     */
    RankingFetchTask loadTask;

    public ArtRankingView(Context context) {
        super(context);
        this.init(context);
    }

    public ArtRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ArtRankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

//region create, reset
    public void init(Context context) {
        // Starts with no thumbnails, head index 0, scrolling off and no listener, then builds the
        // header and list area under the current resources.
        this.thumbnails = new ArrayList<>();
        this.scrollIndex = 0;
        this.scrolling = false;
        this.listener = null;

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        this.orientation = conf.orientation;

        // Vertical, so the header sits above the list area.
        setOrientation(LinearLayout.VERTICAL);
        this.headerLayout = new RelativeLayout(context);
        int headerHeight = res.getDimensionPixelSize(R.dimen.title_art_ranking_header_height);
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        addView(this.headerLayout, headerLayoutParams);

        this.headerTitle = new TextView(context);
        this.headerTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Stays invisible until setPeriodTitle resolves a non-empty title.
        this.headerTitle.setVisibility(View.INVISIBLE);
        this.headerTitle.setTextColor(res.getColor(R.color.title_art_ranking_header_title_text_color));
        float headerTextSize = res.getDimension(R.dimen.title_art_ranking_header_title_text_size);
        this.headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        RelativeLayout.LayoutParams headerTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.headerLayout.addView(this.headerTitle, headerTitleParams);

        this.listLayout = new RelativeLayout(context);
        // Height 0 with weight 1 gives the list area all of the height left below the fixed-height
        // header.
        LayoutParams listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        listLayoutParams.weight = 1;
        addView(this.listLayout, listLayoutParams);

        this.loadingIndicator = new ProgressBar(context, null, R.attr.appProgressBarStyle);
        this.loadingIndicator.setIndeterminate(true);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.listLayout.addView(this.loadingIndicator, indicatorParams);

        this.errorText = new TextView(context);
        // Starts with empty text, so nothing shows here until showFetchError sets the message.
        this.errorText.setText("");
        this.errorText.setTextColor(res.getColor(android.R.color.darker_gray));

        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.listLayout.addView(this.errorText, errorParams);

        // Catching the memory error lets the view finish building without the crown bitmap.
        try {
            this.crownIcon = BitmapFactory.decodeResource(res, R.drawable.crown_icon);
        } catch (OutOfMemoryError e) {
            DebugLog.error("ArtRankingView", "A memory error occurred.", e);
        }
    }

//指示されたランキング期間のタイトルを設定
    void setPeriodTitle(RankingPeriod period) {
        // For null or Default the title stays empty, and the check below then leaves the header
        // alone, keeping any earlier text and visibility.
        String title = "";
        if(period != null) {
            switch (period) {
                case Daily:
                    title = StringResource.getInstance().getText("Title_DailyRanking");
                    break;
                case Weekly:
                    title = StringResource.getInstance().getText("Title_WeeklyRanking");
                    break;
                case Monthly:
                    title = StringResource.getInstance().getText("Title_MonthlyRanking");
                    break;
                case Total:
                    title = StringResource.getInstance().getText("Title_TotalRanking");
                    break;
                case Default:
                    break;
            }
        }
        if(!title.equals("")) {
            this.headerTitle.setText(title);
            this.headerTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each thumbnail stays in the list and in the layout: a running image load is cancelled,
     * otherwise the loaded image is cleared.
     */
    public void releaseThumbnails() {
        for(ArtRankingThumbnailView thumbnail : this.thumbnails) {
            thumbnail.applyTextPadding();
            if (thumbnail.isLoading()) {
                thumbnail.cancelImageLoad();
            } else {
                thumbnail.clearThumbnail();
            }
        }
    }

//ランキングアートのリストを画面に表示
    void populateArts(List<RankingArt> arts) {
        // A null list is ignored and the current thumbnails are kept; any other list replaces them
        // all.
        if (arts != null) {
            // 既存のエントリを削除
            this.removeAllArts();

            Context context = this.getContext();
            Resources res = this.getResources();
            final int artSize = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_max_size);
            final int artSpace = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_space);
            final int artLength = arts.size();
            final int parentWidth = this.getWidth();
            final int spaceWidth = artSize + artSpace;
            // Counts the slots that fit across the width, rounding a partial slot up and adding
            // one spare. With a width of 500, an artSize of 100 and an artSpace of 20, the slot is
            // 120; 500 / 120 = 4, the remainder of 20 adds one to make 5, and the spare makes 6.
            // Before the view is laid out the width is 0, which gives 0 + 1 = 1.
            int fullDrawCount = parentWidth / spaceWidth;
            if (parentWidth - fullDrawCount * spaceWidth > 0) {
                ++fullDrawCount;
            }
            // 一枚多く読み込む
            fullDrawCount++;

            int prevLeftId = -1;
            for (int i = 0; i < artLength; i++) {
                final RankingArt art = arts.get(i);
                final ArtRankingThumbnailView button  = new ArtRankingThumbnailView(context);
                button.setThumbnailBitmap(this.crownIcon);
                button.setArtRanking(art);
                button.setSelectListener(this);

                final RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Half the space on each side leaves a full artSpace between neighbours.
                final int h_margin = artSpace / 2;
                final int v_margin = 0;
                buttonParam.setMargins(h_margin, v_margin, h_margin, v_margin);
                buttonParam.addRule(RelativeLayout.CENTER_VERTICAL, this.listLayout.getId());

                // The ids 4096 + i are distinct per index, so RIGHT_OF rules can name the previous
                // thumbnail; the third art gets 4098.
                button.setId(4096 + i);
                // ボタンIDを追跡できるようにリストビューを構築
                if (i < fullDrawCount) {
                    // Only the first fullDrawCount thumbnails are chained; the first is pinned to
                    // the left edge and each later one sits to the right of the one before it.
                    if (i == 0 || prevLeftId == 0) {
                        buttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }else {
                        buttonParam.addRule(RelativeLayout.RIGHT_OF, prevLeftId);
                    }
                    prevLeftId = button.getId();
                }else {
                    // 非描画時には表示しない
                    button.setVisibility(View.GONE);
                }
                // The list index equals the index in arts, and scrollIndex and layoutVisibleArts
                // rely on this order.
                this.thumbnails.add(button);

                this.listLayout.addView(button, buttonParam);
                // The image load starts for every thumbnail, including those hidden with GONE.
                button.startImageLoad();
            }

            this.scrollIndex = 0;

            // 再レイアウト要求
            this.requestLayout();
        }
    }

//画面に表示する範囲と位置を更新
    private void layoutVisibleArts(final int width, final int height) {
        // Walks the list circularly from scrollIndex, showing and chaining up to fullDrawCount
        // thumbnails and hiding the rest. With 8 thumbnails, 6 slots and scrollIndex 5, it shows
        // 5, 6, 7, 0, 1, 2 in that order and hides 3 and 4.
        final int artLength = this.thumbnails.size();
        if (artLength == 0) {
            return;
        }

        final Resources res = this.getResources();
        final int artSize = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_max_size);
        final int artSpace = res.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_space);
        final int spaceWidth = artSize + artSpace;
        // Uses the same slot count as populateArts, but with the width passed in.
        int fullDrawCount = width / spaceWidth;
        if (width - fullDrawCount * spaceWidth > 0) {
            ++fullDrawCount;
        }
        // 一枚多く読み込む
        fullDrawCount++;

        int prevLeftId = -1;
        int drawnLength = 0;
        int artIndex = this.scrollIndex;
        // The check against artLength stops a short list from being drawn twice when it has fewer
        // arts than slots.
        while (drawnLength < fullDrawCount && drawnLength < artLength) {
            final ArtRankingThumbnailView artThumbnail = this.thumbnails.get(artIndex);
            // 指定された範囲内のアートを描画する
            artThumbnail.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams thumbnailLayout = (RelativeLayout.LayoutParams) artThumbnail.getLayoutParams();
            // The head clears any RIGHT_OF rule left from an earlier pass and pins to the left
            // edge. Calling addRule with 0 removes that rule.
            if (artIndex == this.scrollIndex || prevLeftId == -1) {
                thumbnailLayout.addRule(RelativeLayout.RIGHT_OF, 0);
                thumbnailLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }else {
                thumbnailLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                thumbnailLayout.addRule(RelativeLayout.RIGHT_OF, prevLeftId);
            }
            prevLeftId = artThumbnail.getId();

            drawnLength++;
            artIndex++;
            // Wraps past the end back to index 0.
            if (artIndex >= artLength) {
                artIndex = 0;
            }
        }

        // 描画範囲外のサムネイルを非表示にする
        while (drawnLength < artLength) {
            final ArtRankingThumbnailView artThumbnail = this.thumbnails.get(artIndex);
            artThumbnail.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams thumbnailLayout = (RelativeLayout.LayoutParams) artThumbnail.getLayoutParams();
            // Both position rules are cleared so that no hidden thumbnail stays anchored to
            // another view.
            thumbnailLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            thumbnailLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            drawnLength++;
            artIndex++;
            if (artIndex >= artLength) {
                artIndex = 0;
            }
        }
    }
//endregion

//region quick access
//エラー時の表示
    final void showFetchError() {
        // Shows the fetch error text from the string resource in the centre of the list area.
        this.errorText.setText(R.string.art_ranking_fetch_error);
        this.errorText.setVisibility(View.VISIBLE);
    }
//endregion

//region control
//ランキングを再取得し、画面に再表示
    public void refresh() {
        if(!ApplicationUtil.isNetworkConnected()) {
            DebugLog.info("ArtRankingView", "This device isn't connected to the network.");

            this.reset();
            this.showFetchError();
        }

        // A running fetch or thumbnail load is cancelled before a new task replaces loadTask.
        if(this.isLoading()) {
            this.cancelLoading();
        }
        this.loadTask = new RankingFetchTask(this);
        this.loadTask.execute(defaultPeriod);
    }

//ローディング中
    public boolean isLoading() {
        //ランキングの取得処理
        if(loadTask != null) {
            // A task cancelled with cancel(false) keeps reporting RUNNING until its background
            // work returns, so it still counts as loading.
            AsyncTask.Status loadStatus = loadTask.getStatus();
            if(loadStatus == AsyncTask.Status.PENDING
                    || loadStatus == AsyncTask.Status.RUNNING) {
                return true;
            }
        }
        //アートたちの読み込み
        for(ArtRankingThumbnailView thumbnail : this.thumbnails) {
            if(thumbnail.isLoading()) {
                return true;
            }
        }
        return false;
    }

//ローディング中であれば、キャンセル
    public void cancelLoading() {
        if(loadTask != null) {
            // cancel(false) does not interrupt the background thread; it marks the task so that
            // onCancelled runs instead of onPostExecute.
            loadTask.cancel(false);
        }
        for(ArtRankingThumbnailView thumbnail : this.thumbnails) {
            if(thumbnail.isLoading()) {
                thumbnail.cancelImageLoad();
            }
        }
    }

//画面上をクリアー
    public void reset() {
        // The header title is hidden here; only setPeriodTitle with a
        // non-Daily/Weekly/Monthly/Total-free value leaves it hidden, and any of those four
        // periods shows it again.
        this.removeAllArts();
        this.headerTitle.setText("");
        this.headerTitle.setVisibility(View.GONE);
        this.errorText.setText("");
        this.errorText.setVisibility(View.GONE);
    }

//画面上のアートを全削除
    @SuppressWarnings("deprecation")
    private void removeAllArts() {
        // Each thumbnail stops its image load, or has its image cleared if not loading, before it
        // is detached.
        for (ArtRankingThumbnailView child : this.thumbnails) {
            if (child.isLoading()) {
                child.cancelImageLoad();
            } else {
                child.clearThumbnail();
            }
            Animation animation = child.getAnimation();
            if (animation != null) {
                // The listener is detached first because Animation.cancel delivers the end
                // callback to it.
                animation.setAnimationListener(null);
                // A started and ended animation is reset, a running one is cancelled, and one not
                // yet started is only cleared.
                if (animation.hasStarted()) {
                    if (animation.hasEnded()) {
                        animation.reset();
                    }else {
                        animation.cancel();
                    }
                }
                child.clearAnimation();
            }
            this.listLayout.removeView(child);
            // Unhooking the select listener keeps a removed thumbnail from calling
            // onThumbnailClick.
            child.setSelectListener(null);
        }
        // With the list empty and the head at 0, animateScroll and layoutVisibleArts see nothing
        // to move.
        this.thumbnails.clear();
        this.scrollIndex = 0;
    }

//選択時のリスナを設定
    public void setOnArtSelectedListener(RankingArtListener listener) {
        this.listener = listener;
    }
//endregion

//region scroll
    @SuppressWarnings("deprecation")
    public void startScrolling() {
        // The guard keeps repeated calls from posting a second timer chain.
        if(!this.scrolling) {
            this.scrolling = true;
            this.scheduleScroll();
        }
    }

    public void stopScrolling() {
        if(this.scrolling) {
            // Only the flag is cleared; a runnable already posted and any running animation are
            // not cancelled, and scheduleScroll and animateScroll return early on the flag, which
            // ends the chain.
            this.scrolling = false;
        }
    }

    final void scheduleScroll() {
        if(!this.scrolling) {
            return;
        }

        Resources res = this.getResources();
        // The interval comes from an integer resource and is passed to postDelayed as
        // milliseconds.
        long delay = res.getInteger(R.integer.title_art_ranking_scroll_interval);
        postDelayed(new AnimateScrollRunnable(this), delay);
    }

    final void animateScroll() {
        if(!this.scrolling) {
            return;
        }

        // With no thumbnails yet, it tries again after another interval, so scrolling resumes once
        // populateArts fills the list.
        if (this.thumbnails.size() <= 0) {
            this.scheduleScroll();
            return;
        }
        final ArtRankingThumbnailView head = this.thumbnails.get(this.scrollIndex);
        // It waits while the head thumbnail is still loading its image.
        if(head.isLoading()) {
            this.scheduleScroll();
            return;
        }

        int index = this.scrollIndex;
        int length = this.thumbnails.size();

        Resources res = this.getResources();
        long duration = res.getInteger(R.integer.title_art_ranking_scroll_animation_duration);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        // アニメーションが停止したら、再度スクロールのリクエストを発行する
        Animation.AnimationListener listener = null;
        // Goes circularly from the head over at most length thumbnails and stops at the first one
        // that is not VISIBLE, which animates exactly the run that layoutVisibleArts showed.
        for (int i = 0; i < length; i++) {
            ArtRankingThumbnailView button = this.thumbnails.get(index);
            // 画面から出て来る前に、リストを一周してしまった場合の対応
            if(button.getVisibility() != View.VISIBLE) {
                break;
            }

            Animation oldAnimation = button.getAnimation();
            if(oldAnimation != null) {
                oldAnimation.setAnimationListener(null);
                if(oldAnimation.hasStarted()) {
                    if(oldAnimation.hasEnded()) {
                        oldAnimation.reset();
                    }else {
                        oldAnimation.cancel();
                    }
                }
                button.clearAnimation();
            }
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)button.getLayoutParams();
            // Shifts left by one slot: a 104-pixel-wide thumbnail with margins of 10 and 10 moves
            // by -124 pixels.
            final int translateLength = -(button.getWidth() + lp.leftMargin + lp.rightMargin);

            TranslateAnimation anim = new TranslateAnimation(0, translateLength, 0, 0);
            anim.setDuration(duration);
            anim.setInterpolator(interpolator);
            // Fill-after keeps each thumbnail at its shifted place until advanceScroll clears the
            // animations and rechains the thumbnails there.
            anim.setFillAfter(true);
            // 第一項目のアニメイトが終了したら再度スクロールをリクエスト
            if(i == 0) {
                listener = new ScrollAnimationListener(this);
                anim.setAnimationListener(listener);
            }
            button.startAnimation(anim);
            index++;
            if(index >= length) {
                index = 0;
            }
        }
    }

//アニメーションを止め、表示先頭を一つ進めて再配置
    final void advanceScroll() {
        // With an empty list there is nothing to advance; returning here also avoids the modulo
        // wrap on a size of 0.
        if(this.thumbnails.size() <= 0) {
            return;
        }

        // Animations are cleared before the new layout, so fill-after offsets don't add to the
        // moved positions.
        this.stopAnimations();

        this.scrollIndex++;
        if(this.scrollIndex >= this.thumbnails.size()) {
            this.scrollIndex = 0;
        }

        // Rechains from the new head at the current size; requestLayout then applies the changed
        // rules.
        this.layoutVisibleArts(this.getWidth(), this.getHeight());

        this.requestLayout();
    }

    @SuppressWarnings("deprecation")
    private void stopAnimations() {
        // Uses the same stop sequence as removeAllArts on every thumbnail, but keeps their
        // listeners and leaves them in place.
        for(ArtRankingThumbnailView button : this.thumbnails) {
            Animation animation = button.getAnimation();
            if(animation != null) {
                if(animation.hasStarted()) {
                    if(animation.hasEnded()) {
                        animation.reset();
                    }else {
                        animation.cancel();
                    }
                }
                button.clearAnimation();
            }
        }
    }
//endregion

//region event
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only when the orientation really changed, re-reading the area and header heights
        // under the new configuration.
        if (this.orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;

            // アニメーションの停止
            this.stopAnimations();

            // リソースの取得
            Resources res = this.getResources();
            int listHeight = res.getDimensionPixelSize(R.dimen.title_art_ranking_area_height);
            // Sets the height field directly on the existing layout params.
            this.getLayoutParams().height = listHeight;

            int headerHeight = res.getDimensionPixelSize(R.dimen.title_art_ranking_header_height);
            this.headerLayout.getLayoutParams().height = headerHeight;

            this.headerTitle.setVisibility(View.VISIBLE);
        }
    }

    public void onThumbnailClick(ArtRankingThumbnailView view) {
        // Clicks are ignored when no listener is set and when the view is not one of the current
        // thumbnails, such as a removed one.
        if (view != null && this.listener != null && this.thumbnails.contains(view)) {
            // A thumbnail that still has an animation attached, which is the case while scrolling,
            // ignores clicks.
            if(view.getAnimation() != null) {
                return;
            }
            final RankingArt art = view.getArtRanking();
            if(art != null) {
                this.listener.onArtSelected(art);
            }
        }
    }
//endregion

}
