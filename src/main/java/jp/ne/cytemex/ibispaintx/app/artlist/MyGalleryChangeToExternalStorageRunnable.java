package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Asks to move the gallery's save storage to the external storage.
 */
class MyGalleryChangeToExternalStorageRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryChangeToExternalStorageRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.confirmChangeStorage(true);
    }
}
