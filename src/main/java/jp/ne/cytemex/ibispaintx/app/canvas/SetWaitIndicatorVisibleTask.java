package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.pm.ActivityInfo;
import android.view.View;

import java.util.Timer;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * Shows or hides the wait indicator, and locks or unlocks the screen orientation with it.
 */
class SetWaitIndicatorVisibleTask implements Runnable {
    final CanvasActivity activity;
    final boolean visible;
    final double delaySeconds;

    SetWaitIndicatorVisibleTask(CanvasActivity activity, boolean visible, double delaySeconds) {
        this.activity = activity;
        this.visible = visible;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
        // ShowWaitIndicatorTask checks this flag before showing, so an unlock during the delay keeps
        // a late overlay hidden.
        activity.backNavigationDisabled = visible;
        if (visible) {
            ApplicationUtil.fixActivityScreenOrientation(activity);
            Runnable runnable = new ShowWaitIndicatorTask(this);
            // A non-zero delay shows the overlay later from a timer; otherwise at once
            if (delaySeconds != 0.0) {
                // Only one pending timer is kept; a new lock cancels the older one.
                if (activity.timer != null) {
                    activity.timer.cancel();
                }
                Timer timer = new Timer();
                DelayedPostTask delayedPostTask = new DelayedPostTask(this, runnable, timer);
                activity.timer = timer;
                // Seconds to milliseconds, e.g. 0.5 s becomes a 500 ms delay.
                activity.timer.schedule(delayedPostTask, (long) (delaySeconds * 1000.0));
            } else {
                runnable.run();
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.waitIndicatorContainer.setVisibility(View.GONE);
            // Cancelling drops an overlay that is still waiting to be shown.
            if (activity.timer != null) {
                activity.timer.cancel();
                activity.timer = null;
            }
        }
    }
}
