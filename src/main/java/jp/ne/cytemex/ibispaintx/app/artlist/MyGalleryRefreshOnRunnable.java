package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Turns the gallery's refresh on.
 */
class MyGalleryRefreshOnRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryRefreshOnRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.setRefreshEnabled(true);
    }
}
