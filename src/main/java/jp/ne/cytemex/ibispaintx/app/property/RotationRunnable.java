/*
 * Stops any running animation on the activity's art image button, then sets the button's rotation
 * to the angle held by the AnimationEndListener.
 */
package jp.ne.cytemex.ibispaintx.app.property;

class RotationRunnable implements Runnable {
    final AnimationEndListener holder;

    RotationRunnable(AnimationEndListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.activity.artImageButton.clearAnimation();
        this.holder.activity.artImageButton.setRotation(this.holder.rotation);
    }
}
