package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Defers updateUploadState to whichever thread runs this runnable.
 */
class QueuedTaskRunnable implements Runnable {

    final ArtPropertyActivity activity;
    QueuedTaskRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateUploadState();
    }
}
