package jp.ne.cytemex.ibispaintx.app.canvas;

/**
 * With disabled true, input is turned off on both the canvas and the ad banner.
 */
class SetInteractionDisabledTask implements Runnable {
    final CanvasActivity activity;
    final boolean disabled;

    SetInteractionDisabledTask(CanvasActivity activity, boolean disabled) {
        this.activity = activity;
        this.disabled = disabled;
    }

    @Override
    public void run() {
        activity.canvasView.setEnabled(!disabled);
        activity.adBanner.setEnabled(!disabled);
    }
}
