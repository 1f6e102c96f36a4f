package jp.ne.cytemex.ibispaintx.app.network;

/**
 * Runs after a cancel. It does the same as DownloadFailureRunnable and leaves the status text
 * unchanged.
 */
class DownloadCancelRunnable implements Runnable {
	final BrowserActivity parent;

	DownloadCancelRunnable(BrowserActivity parent) { this.parent = parent; }

	@Override
	public void run() {
		parent.updateDownloadState();
		parent.downloadCancelButton.setEnabled(false);
		if (VectorFileDownloader.getInstance().getPendingCount() == 0) {
			parent.hideDownloadPanel();
		}
	}
}
