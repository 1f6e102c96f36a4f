/*
 * Makes the activity's secondary account expired text visible when its animation starts, so the
 * animation plays on a shown view; end and repeat events do nothing.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.view.View;
import android.view.animation.Animation;

/**
 * アニメーション開始時にビューを表示するリスナ
 *
 */
class ShowSecondaryExpiredAnimationListener implements Animation.AnimationListener {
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
    ShowSecondaryExpiredAnimationListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The text is not hidden again at the end, so it stays visible after the animation
        // completes.
        this.activity.secondaryAccountExpiredText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
