package jp.tjkapp.adfurikunsdk;

/**
 * Lets the retrier's refresh() be posted as a Runnable.
 */
class RefreshRunnable implements Runnable {
    final AdLoadRetrier owner;

    RefreshRunnable(AdLoadRetrier retrier) {
        owner = retrier;
    }

    @Override
    public void run() {
        owner.refresh();
    }

}
