/*
 * Runnable that puts the wait indicator overlay on top of the canvas frame.
 * SetWaitIndicatorVisibleTask runs it at once or through a delayed timer.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

class ShowWaitIndicatorTask implements Runnable {
    final SetWaitIndicatorVisibleTask parent;

    ShowWaitIndicatorTask(SetWaitIndicatorVisibleTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The flag is checked again because the indicator may have been hidden during the delay,
        // and then nothing is shown.
        if (parent.activity.backNavigationDisabled) {
            parent.activity.waitIndicatorContainer.setVisibility(View.VISIBLE);
            parent.activity.waitIndicatorContainer.bringToFront();
            // bringToFront reorders the children, so the frame is laid out and redrawn afterwards.
            parent.activity.canvasFrame.requestLayout();
            parent.activity.canvasFrame.invalidate();
        }
    }
}
