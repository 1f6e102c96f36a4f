/*
 * Runnable that hides the activity's ad banner with GONE, so it takes no layout space.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

class HideAdBannerTask implements Runnable {
    final CanvasActivity activity;

    HideAdBannerTask(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adBanner.setVisibility(View.GONE);
    }
}
