/*
 * Watches a view's layout bounds and passes the new width and height to the activity's account
 * manager as the dialog size, but only when that size actually changed.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.view.View;

/**
 * レイアウトのサイズが変わった時にそれを通知するリスナ
 *
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    //<editor-fold desc="フィールド">
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    LayoutChangeListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        // A pure move keeps the size: left 0→10 with right 100→110 leaves width 100, so
        // setDialogSize is not called.
        if (oldWidth != width || oldHeight != height) {
            this.activity.accountManager.setDialogSize(width, height);
        }
    }
}
