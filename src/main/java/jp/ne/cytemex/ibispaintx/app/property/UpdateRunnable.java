package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Runs disableTouch on the given activity and holds no other state.
 */
class UpdateRunnable implements Runnable {
    final ArtPropertyActivity activity;

    UpdateRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.disableTouch();
    }
}
