/*
 * Enables touch on the activity again, shares the activity's pending URL to Facebook, and then
 * resets pendingUrl to null.
 */
package jp.ne.cytemex.ibispaintx.app.property;

class ShareFacebookPendingUrlRunnable implements Runnable {
    final ArtPropertyActivity activity;

    ShareFacebookPendingUrlRunnable(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.enableTouch();
        this.activity.shareFacebookUrl(this.activity.pendingUrl);
        this.activity.pendingUrl = null;
    }
}
