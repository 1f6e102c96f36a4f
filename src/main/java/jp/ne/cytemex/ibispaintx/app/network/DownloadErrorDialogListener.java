/*
 * Button listener for the storage error dialog built by BrowserWebViewClient. Its onClick does
 * nothing, so the button only closes the dialog.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.content.DialogInterface;

class DownloadErrorDialogListener implements DialogInterface.OnClickListener {
	final BrowserWebViewClient parent;

	DownloadErrorDialogListener(BrowserWebViewClient parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
