/*
 * Timer task that posts the show-indicator runnable to the wait indicator container once the delay
 * has passed. It then stops its own timer and clears the activity's timer field.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import java.util.Timer;
import java.util.TimerTask;

class DelayedPostTask extends TimerTask {
    final SetWaitIndicatorVisibleTask parent;
    final Runnable runnable;
    final Timer timer;

    DelayedPostTask(SetWaitIndicatorVisibleTask parent, Runnable runnable, Timer timer) {
        this.parent = parent;
        this.runnable = runnable;
        this.timer = timer;
    }

    @Override
    public void run() {
        parent.activity.waitIndicatorContainer.post(runnable);
        timer.cancel();
        parent.activity.waitIndicatorContainer.post(new Runnable() {
            @Override
            public void run() {
                // A later call may already have replaced the timer, so only a matching one is
                // cleared.
                if (parent.activity.timer == timer) {
                    parent.activity.timer = null;
                }
            }
        });
    }
}
