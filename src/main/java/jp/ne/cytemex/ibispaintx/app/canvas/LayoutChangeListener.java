package jp.ne.cytemex.ibispaintx.app.canvas;

import android.view.View;

/**
 * Keeps the canvas' record of the ad banner's height, which the engine asks for through
 * onCanvasViewNeedAdHeight.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final CanvasActivity activity;

    LayoutChangeListener(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real height change is recorded; a move at the same height is ignored.
        if (bottom - top != oldBottom - oldTop) {
            activity.adHeight = bottom - top;
        }
    }
}
