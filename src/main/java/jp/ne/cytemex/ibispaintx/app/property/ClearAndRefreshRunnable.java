package jp.ne.cytemex.ibispaintx.app.property;

class ClearAndRefreshRunnable implements Runnable {
    final ArtPropertyActivity activity;

    ClearAndRefreshRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides progress, then acts on the pending link once and clears it.
        this.activity.hideProgress();
        this.activity.selectFourthLinkMenuItem(this.activity.pendingLink);
        this.activity.pendingLink = null;
    }
}
