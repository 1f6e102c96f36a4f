/*
 * Reloads the gallery list first, so the empty state and views then reflect the fresh data.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class MyGalleryRefreshRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryRefreshRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.refreshList();
        activity.updateEmptyState();
        activity.updateViews();
    }
}
