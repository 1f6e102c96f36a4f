package jp.ne.cytemex.ibispaintx.app.property;

/**
 * Defers updateUploadState to whichever thread runs this runnable.
 */
class UpdateUploadStateRunnable implements Runnable {

    final ArtPropertyActivity activity;
    UpdateUploadStateRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateUploadState();
    }
}
