package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

/**
 * Makes the ad banner visible; touches a view, so run it on the UI thread.
 */
class ShowViewTask implements Runnable {
    final CanvasActivity activity;

    ShowViewTask(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adBanner.setVisibility(View.VISIBLE);
    }
}
