package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Starts the import of vector files into the gallery.
 */
class MyGalleryImportRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryImportRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.importArts();
    }
}
