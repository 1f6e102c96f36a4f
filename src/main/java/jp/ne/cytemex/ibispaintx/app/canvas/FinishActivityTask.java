/*
 * Runnable that closes the canvas activity by calling finish on it.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

class FinishActivityTask implements Runnable {
    final CanvasActivity activity;

    FinishActivityTask(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
