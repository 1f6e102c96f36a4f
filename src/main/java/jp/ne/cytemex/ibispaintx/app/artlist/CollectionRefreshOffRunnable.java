package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Turns the activity's refresh off.
 */
class CollectionRefreshOffRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionRefreshOffRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.setRefreshEnabled(false);
    }
}
