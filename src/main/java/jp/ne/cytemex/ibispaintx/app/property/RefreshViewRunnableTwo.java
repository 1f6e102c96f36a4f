package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs enableTouch on whatever thread this is posted to.
 */
class RefreshViewRunnableTwo implements Runnable {

    final ArtPropertyActivity activity;
    RefreshViewRunnableTwo(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
