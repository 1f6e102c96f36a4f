/*
 * Runnable that calls ShareArtActivity.showWaitIndicator, so another thread can move that call
 * onto the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.share;

class ShowWaitIndicatorTask implements Runnable {
	final ShareArtActivity activity;

	ShowWaitIndicatorTask(ShareArtActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		this.activity.showWaitIndicator();
	}
}
