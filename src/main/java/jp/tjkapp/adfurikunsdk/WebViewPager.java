/*
 * A container whose pages are ProgressPageViews, each wrapping a newly made AdWebView.
 * rebuildViews detaches and drops the old web views and cells, then creates one cell if singlePage
 * is set or two otherwise, all starting invisible. getPageView and findHiddenView look pages up in
 * that array. goBack steps back in the current web view's history when it has any.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

class WebViewPager extends AdContainer {
    private ProgressPageView mCells[];

    public WebViewPager(Context context) {
        super(context, true);
    }

    @Override
    protected void setupPage(Context context, int pos) {
        viewType = 1;
        super.setupPage(context, pos);
    }

    @Override
    protected void rebuildViews(int pos) {
        // Old web views are removed from their current parents before the list is emptied, so
        // nothing stale stays attached; errors while detaching are ignored.
        if (webViews != null) {
            try {
                int len = webViews.size();
                for (int i_cnt = 0; i_cnt < len; i_cnt++) {
                    View wv = webViews.get(i_cnt);
                    ViewGroup parent = (ViewGroup) wv.getParent();
                    if (parent != null) {
                        parent.removeView(wv);
                    }
                }
            } catch (Exception e) {
            } catch (Error e2) {
            }
            webViews.removeAll(webViews);
        } else {
            webViews = new ArrayList<View>();
        }
        if (mCells != null) {
            for (ProgressPageView ppv : mCells) {
                ViewGroup parent = (ViewGroup) ppv.getParent();
                if (parent != null) {
                    parent.removeView(ppv);
                }
            }
        }
        int size;
        if (singlePage) {
            size = 1;
        } else {
            size = 2;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mCells = new ProgressPageView[size];
        for(int i_int= 0; i_int< size; i_int++) {
            AdWebView wv = new AdWebView(getContext(), webViewListener);
            // Each web view's id equals its index, 0 or 1.
            wv.setId(i_int);
            webViews.add(wv);
            mCells[i_int] = new ProgressPageView(this, getContext(), wv);
            // New cells start invisible, so findHiddenView returns the first of them until one is
            // shown.
            mCells[i_int].setVisibility(View.INVISIBLE);
            addView(mCells[i_int], params);
        }
    }

    @Override
    protected View getPageView(int pos) {
        // An index past the array, such as 1 in single-page mode, returns null.
        return (pos < mCells.length) ? mCells[pos] : null;
    }

    @Override
    protected View findHiddenView() {
        View v = null;
        if (mCells != null) {
            for (ProgressPageView ppv : mCells) {
                if (ppv.getVisibility() != FrameLayout.VISIBLE) {
                    v = ppv;
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Returns true only when the current view is an AdWebView with history to go back to, and in
     * that case it also navigates back.
     */
    protected boolean goBack() {
        boolean ret;
        View v = getCurrentView();
        if (v == null) {
            ret = false;
        } else if (v instanceof AdWebView) {
            ret = false;
            AdWebView wv = (AdWebView) v;
            if (wv.canGoBack()) {
                wv.goBack();
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
