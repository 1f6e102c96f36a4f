package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Defers disableTouch to whatever thread executes this runnable.
 */
class TaskFinishedRunnable implements Runnable {

    final ArtPropertyActivity activity;
    TaskFinishedRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.disableTouch();
    }
}
