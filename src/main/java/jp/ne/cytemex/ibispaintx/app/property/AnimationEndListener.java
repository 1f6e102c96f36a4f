package jp.ne.cytemex.ibispaintx.app.property;

import android.view.animation.Animation;

/**
 * Ends the art image rotation: once the animation is over, RotationRunnable fixes the view at the
 * given angle.
 */
class AnimationEndListener implements Animation.AnimationListener {

    final ArtPropertyActivity activity;
    final float rotation;

    AnimationEndListener(ArtPropertyActivity activity, float rotation) {
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.artImageButton.post(new RotationRunnable(this));
    }
}
