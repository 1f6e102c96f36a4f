/*
 * Runnable that makes the activity's ad banner visible, undoing HideAdBannerTask.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

class ShowAdBannerTask implements Runnable {
    final CanvasActivity activity;

    ShowAdBannerTask(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adBanner.setVisibility(View.VISIBLE);
    }
}
