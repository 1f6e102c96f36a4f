/*
 * When a download starts, shows the download panel if it is hidden. If the panel is already shown,
 * resets its status text and progress to zero for the new download. In both cases it then enables
 * cancel and resets downloadProgress.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import jp.ne.paintx.app.R;

class DownloadStartRunnable implements Runnable {
	final BrowserActivity parent;

	DownloadStartRunnable(BrowserActivity parent) { this.parent = parent; }

	@Override
	public void run() {
		if (!parent.isDownloadPanelShown) {
			parent.showDownloadPanel();
		} else {
			parent.downloadStatusText.setText(R.string.browser_download_status);
			BrowserActivity.updateProgress(this.parent, 0L, 0L);
		}
		parent.downloadCancelButton.setEnabled(true);
		parent.downloadProgress = 0;
	}
}
