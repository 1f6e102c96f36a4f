package jp.ne.cytemex.ibispaintx.app.property;

class RefreshAndClearRunnable implements Runnable {

    final ArtPropertyActivity activity;
    RefreshAndClearRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshView();
        // Refreshes first, then handles pendingResult and clears it so it is not handled twice.
        this.activity.handleResult(this.activity.pendingResult);
        this.activity.pendingResult = null;
    }
}
