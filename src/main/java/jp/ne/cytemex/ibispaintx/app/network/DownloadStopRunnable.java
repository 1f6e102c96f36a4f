package jp.ne.cytemex.ibispaintx.app.network;

/**
 * Runs after a stop. It does the same as DownloadCheckRunnable and leaves the status text
 * unchanged.
 */
class DownloadStopRunnable implements Runnable {
	final BrowserActivity parent;

	DownloadStopRunnable(BrowserActivity parent) { this.parent = parent; }

	@Override
	public void run() {
		parent.updateDownloadState();
		parent.downloadCancelButton.setEnabled(false);
		if (VectorFileDownloader.getInstance().getPendingCount() == 0) {
			parent.hideDownloadPanel();
		}
	}
}
