/*
 * Layout-change listener that forwards a view's new width and height to the activity's account
 * manager, but only when the size actually changed.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.view.View;

class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ArtPropertyActivity activity;

    LayoutChangeListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int width = right - left;
        final int height = bottom - top;
        final int oldWidth = oldRight - oldLeft;
        final int oldHeight = oldBottom - oldTop;
        // Pure moves are ignored: a view going from left 0, right 100 to left 50, right 150 keeps
        // width 100, so no call is made.
        if (oldWidth != width || oldHeight != height) {
            activity.accountManager.setDialogSize(width, height);
        }
    }
}
