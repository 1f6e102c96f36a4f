/*
 * Holds one progress report, received and total bytes, and applies it through
 * BrowserActivity.updateProgress when run.
 */
package jp.ne.cytemex.ibispaintx.app.network;

class ProgressUpdateRunnable implements Runnable {
	final BrowserActivity parent;
	final long received;
	final long total;

	ProgressUpdateRunnable(BrowserActivity parent, long received, long total) {
		this.parent = parent;
		this.received = received;
		this.total = total;
	}

	@Override
	public void run() {
		BrowserActivity.updateProgress(this.parent, received, total);
	}
}
