package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs disableTouch on the given activity and holds no other state.
 */
class DisableTouchRunnable implements Runnable {
    final ArtPropertyActivity activity;

    DisableTouchRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.disableTouch();
    }
}
