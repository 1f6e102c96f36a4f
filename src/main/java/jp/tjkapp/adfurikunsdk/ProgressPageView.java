/*
 * Stacks an 8 dp horizontal progress bar above a frame that holds the ad web view with a large
 * spinner centred over it. The web view reports its loading through a ProgressListener. That
 * listener updates these bars and uses mHandler with mHideProgress to hide them after a short
 * delay.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

class ProgressPageView extends LinearLayout {
    final WebViewPager mPager;
    ProgressBar mProgress;
    ProgressBar mIndeterminateProgress;
    /**
     * Bound to the constructing thread's Looper, so delayed hides run on that thread; the view
     * must be built on a thread that has a Looper.
     */
    Handler mHandler = new Handler();

    public ProgressPageView(WebViewPager pager, Context context, AdWebView wv) {
        super(context);
        mPager = pager;
        buildLayout(context, wv);
    }

    private void buildLayout(Context context, AdWebView wv) {
        setOrientation(VERTICAL);
        final float density = getResources().getDisplayMetrics().density;
        // 8 dp rounded to pixels, e.g. (int)(8 * 1.5 + 0.5) = 12 px at density 1.5.
        final int height = (int)(8 * density + 0.5f);

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setBackgroundDrawable(createBarBackground(0xffc7c7c7, 0xffb0b0b0));
        @SuppressWarnings("deprecation")
        ClipDrawable progressDrawable = new ClipDrawable(createBarBackground(0xffffd554, 0xffe99d00), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // The ClipDrawable shows a left-anchored part of the orange gradient, in proportion to the
        // bar's progress.
        mProgress.setProgressDrawable(progressDrawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        addView(mProgress, params);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout webFrame = new FrameLayout(context);
        addView(webFrame, params);

        // mWebViewProgressListener is already set here, because field initializers run before the
        // constructor body calls buildLayout.
        wv.setProgressCallback(mWebViewProgressListener);
        webFrame.addView(wv, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mIndeterminateProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams paramsPb = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Added after the web view so it draws above it, centred in the frame.
        webFrame.addView(mIndeterminateProgress, paramsPb);
    }

    private ProgressCallback mWebViewProgressListener = new ProgressListener(this);

    private GradientDrawable createBarBackground(int topColor, int bottomColor) {
        return new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{topColor, bottomColor});
    }

    final Runnable mHideProgress = new HideProgressRunnable(this);

    /**
     * Only changes visibility, so the next onStart can show the bars again.
     */
    final void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mIndeterminateProgress != null) {
            mIndeterminateProgress.setVisibility(View.GONE);
        }
    }
}
