package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Asks to move the collection's save storage to the external storage.
 */
class CollectionChangeToExternalStorageRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionChangeToExternalStorageRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.confirmChangeStorage(true);
    }
}
