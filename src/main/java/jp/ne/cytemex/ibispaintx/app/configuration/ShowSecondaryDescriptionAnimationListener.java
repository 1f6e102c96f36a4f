/*
 * Ties the secondary account description text to an animation: the text becomes visible when the
 * animation starts, and when it ends the activity's secondary account view is refreshed through
 * its static helper.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.view.View;
import android.view.animation.Animation;

/**
 * アニメーション開始時にビューを表示し、終了時に表示を更新するリスナ
 *
 */
class ShowSecondaryDescriptionAnimationListener implements Animation.AnimationListener {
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
    ShowSecondaryDescriptionAnimationListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.secondaryAccountDescriptionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after the animation finishes, so the refresh sees the text already shown; repeats
        // trigger nothing.
        ConfigurationActivity.updateSecondaryAccountView(this.activity, false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
