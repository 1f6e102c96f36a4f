/*
 * After a download succeeds, shows the completion status and a full progress bar, disables cancel,
 * and hides the panel once nothing is pending.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import jp.ne.paintx.app.R;

class DownloadCompleteRunnable implements Runnable {
	final BrowserActivity parent;
	final long size;

	DownloadCompleteRunnable(BrowserActivity parent, long size) {
		this.parent = parent;
		this.size = size;
	}

	@Override
	public void run() {
		parent.downloadStatusText.setText(R.string.download_complete_title);
		// Passing size as both received and total fills the bar completely.
		BrowserActivity.updateProgress(this.parent, size, size);
		parent.updateDownloadState();
		parent.downloadCancelButton.setEnabled(false);
		// The panel stays up while the downloader still has other downloads pending.
		if (VectorFileDownloader.getInstance().getPendingCount() == 0) {
			parent.hideDownloadPanel();
		}
	}
}
