/*
 * Runnable that calls ShareArtActivity.hideWaitIndicator, so another thread can move that call
 * onto the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.share;

class HideWaitIndicatorTask implements Runnable {
	final ShareArtActivity activity;

	HideWaitIndicatorTask(ShareArtActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		this.activity.hideWaitIndicator();
	}
}
