/*
 * Runnable that shows or hides the wait indicator's progress bar.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

class SetProgressBarVisibleTask implements Runnable {
    final CanvasActivity activity;
    final boolean visible;

    SetProgressBarVisibleTask(CanvasActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            activity.waitIndicatorProgressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's layout space, so hiding it does not shift
            // nearby views.
            activity.waitIndicatorProgressBar.setVisibility(View.INVISIBLE);
        }
    }
}
