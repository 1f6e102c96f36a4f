package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs enableTouch on the given activity and holds no other state.
 */
class EnableTouchRunnable implements Runnable {
    final ArtPropertyActivity activity;

    EnableTouchRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
    }
}
