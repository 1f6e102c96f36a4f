package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Calls enableTouch on whichever thread executes this runnable.
 */
class RefreshViewRunnableFive implements Runnable {

    final ArtPropertyActivity activity;
    RefreshViewRunnableFive(ArtPropertyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
