package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Asks to move the gallery's save storage to the internal storage.
 */
class MyGalleryChangeToInternalStorageRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryChangeToInternalStorageRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.confirmChangeStorage(false);
    }
}
