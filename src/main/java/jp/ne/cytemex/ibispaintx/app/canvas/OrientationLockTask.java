package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.pm.ActivityInfo;
import android.view.View;

import java.util.Timer;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * Locks or unlocks the screen orientation and shows or hides the wait overlay.
 */
class OrientationLockTask implements Runnable {
    final CanvasActivity activity;
    final boolean orientationLocked;
    final double delaySeconds;

    OrientationLockTask(CanvasActivity activity, boolean orientationLocked, double delaySeconds) {
        this.activity = activity;
        this.orientationLocked = orientationLocked;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
        // ShowOverlayTask checks this flag before showing, so an unlock during the delay keeps a
        // late overlay hidden.
        activity.backNavigationDisabled = orientationLocked;
        if (orientationLocked) {
            ApplicationUtil.fixActivityScreenOrientation(activity);
            Runnable runnable = new ShowOverlayTask(this);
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
