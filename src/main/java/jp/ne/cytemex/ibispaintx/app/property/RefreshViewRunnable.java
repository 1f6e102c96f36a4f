package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Defers enableTouch to whichever thread executes this runnable.
 */
class RefreshViewRunnable implements Runnable {

    final ArtPropertyActivity activity;
    RefreshViewRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
