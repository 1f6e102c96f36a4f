package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs enableTouch on the given activity and holds no other state.
 */
class RefreshRunnable2 implements Runnable {
    final ArtPropertyActivity activity;

    RefreshRunnable2(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
