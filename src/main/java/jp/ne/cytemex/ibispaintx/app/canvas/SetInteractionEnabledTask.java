package jp.ne.cytemex.ibispaintx.app.canvas;

/**
 * The flag is inverted: disabled true turns off input on both the canvas and the ad banner.
 */
class SetInteractionEnabledTask implements Runnable {
    final CanvasActivity activity;
    final boolean disabled;

    SetInteractionEnabledTask(CanvasActivity activity, boolean disabled) {
        this.activity = activity;
        this.disabled = disabled;
    }

    @Override
    public void run() {
        activity.canvasView.setEnabled(!disabled);
        activity.adBanner.setEnabled(!disabled);
    }
}
