package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs enableTouch wherever this runnable is posted or executed.
 */
class RefreshViewRunnableFour implements Runnable {

    final ArtPropertyActivity activity;
    RefreshViewRunnableFour(ArtPropertyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
