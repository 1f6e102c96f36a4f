/*
 * Reloads the collection list first, so the empty state and views then reflect the fresh data.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class CollectionRefreshRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionRefreshRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.refreshList();
        activity.updateEmptyState();
        activity.updateViews();
    }
}
