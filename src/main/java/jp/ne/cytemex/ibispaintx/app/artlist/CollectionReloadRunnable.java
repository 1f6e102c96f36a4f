package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Restarts the sample download task on the activity.
 */
class CollectionReloadRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionReloadRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {

        activity.startSampleDownloadTask();
    }
}
