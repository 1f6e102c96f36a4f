package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: a frame holding the pages of an ad, one shown at a time. */
abstract class AdContainer extends FrameLayout {
    protected int viewType;
    protected ArrayList<View> webViews;
    protected boolean singlePage;
    protected WebViewClient webViewListener;
    private int currentPage = 0;

    AdContainer(Context context, boolean singlePage) {
        super(context);
        this.singlePage = singlePage;
    }

    /** Rebuilds the pages and shows the one at pos. */
    protected void setupPage(Context context, int pos) {
        rebuildViews(pos);
        View page = getPageView(pos);
        if (page != null) {
            page.setVisibility(View.VISIBLE);
            this.currentPage = pos;
        }
    }

    protected abstract void rebuildViews(int pos);

    protected abstract View getPageView(int pos);

    protected abstract View findHiddenView();

    /** The web view of the page shown, or null. */
    protected View getCurrentView() {
        return (this.webViews != null && this.currentPage < this.webViews.size()) ? this.webViews.get(this.currentPage) : null;
    }
}
