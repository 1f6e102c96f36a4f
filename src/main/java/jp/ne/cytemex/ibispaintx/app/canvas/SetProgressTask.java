/*
 * Runnable that sets the wait indicator progress bar from a fraction.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

class SetProgressTask implements Runnable {
    final CanvasActivity activity;
    final float progress;

    SetProgressTask(CanvasActivity activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The cast truncates, so a fraction of 0.456 becomes 45 percent.
        activity.waitIndicatorProgressBar.setProgress((int) (progress * 100.0f));
    }
}
