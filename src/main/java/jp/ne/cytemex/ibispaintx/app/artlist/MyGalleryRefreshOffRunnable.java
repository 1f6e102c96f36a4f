package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Turns the gallery's refresh off.
 */
class MyGalleryRefreshOffRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryRefreshOffRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.setRefreshEnabled(false);
    }
}
