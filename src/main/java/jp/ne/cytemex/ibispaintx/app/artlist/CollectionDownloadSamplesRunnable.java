/*
 * When run, asks the collection activity to start its sample download task.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class CollectionDownloadSamplesRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionDownloadSamplesRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {

        activity.startSampleDownloadTask();
    }
}
