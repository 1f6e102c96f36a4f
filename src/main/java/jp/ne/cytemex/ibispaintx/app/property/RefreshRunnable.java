package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs disableTouch on the given activity and holds no other state.
 */
class RefreshRunnable implements Runnable {
    final ArtPropertyActivity activity;

    RefreshRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.disableTouch();
    }
}
