package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Defers enableTouch to the thread that runs this runnable.
 */
class RefreshViewRunnableThree implements Runnable {

    final ArtPropertyActivity activity;
    RefreshViewRunnableThree(ArtPropertyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
