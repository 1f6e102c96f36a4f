package jp.ne.cytemex.ibispaintx.app.property;

class TweetPendingUrlRunnable implements Runnable {

    final ArtPropertyActivity activity;
    TweetPendingUrlRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
        // Enables touch first, then tweets pendingUrl and clears it so it is not handled twice.
        this.activity.tweetUrl(this.activity.pendingUrl);
        this.activity.pendingUrl = null;
    }
}
