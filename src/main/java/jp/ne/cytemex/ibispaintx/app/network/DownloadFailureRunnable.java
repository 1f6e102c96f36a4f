/*
 * After a failed download, refreshes the download state and disables cancel. It hides the download
 * panel once the downloader has no pending downloads.
 */
package jp.ne.cytemex.ibispaintx.app.network;

class DownloadFailureRunnable implements Runnable {
	final BrowserActivity parent;

	DownloadFailureRunnable(BrowserActivity parent) { this.parent = parent; }

	@Override
	public void run() {
		parent.updateDownloadState();
		parent.downloadCancelButton.setEnabled(false);
		if (VectorFileDownloader.getInstance().getPendingCount() == 0) {
			parent.hideDownloadPanel();
		}
	}
}
