package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Asks to move the collection's save storage to the internal storage.
 */
class CollectionChangeToInternalStorageRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionChangeToInternalStorageRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.confirmChangeStorage(false);
    }
}
