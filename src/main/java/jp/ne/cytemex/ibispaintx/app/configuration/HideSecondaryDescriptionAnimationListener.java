/*
 * Hides the secondary account description text once its animation has ended; start and repeat
 * leave the text as it is.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.view.View;
import android.view.animation.Animation;

/**
 * アニメーション終了時にビューを非表示にするリスナ
 *
 */
class HideSecondaryDescriptionAnimationListener implements Animation.AnimationListener {
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    HideSecondaryDescriptionAnimationListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE, so the description keeps its layout space and the views
        // around it do not shift after it disappears.
        this.activity.secondaryAccountDescriptionText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
