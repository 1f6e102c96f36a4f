package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Makes the gallery load everything.
 */
class MyGalleryRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.loadAll();
    }
}
