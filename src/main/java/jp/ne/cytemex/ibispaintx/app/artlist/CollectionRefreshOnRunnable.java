package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Turns the activity's refresh on.
 */
class CollectionRefreshOnRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionRefreshOnRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.setRefreshEnabled(true);
    }
}
