/*
 * VectorFileDownloader creates this only after a successful registration empties its queue with
 * silent mode off. It runs on the UI thread, so one notice covers a whole batch.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.app.Activity;
import android.app.AlertDialog;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.paintx.app.R;

/**
 * Shows the import-complete notice on the current screen once a batch of downloads is registered.
 */
class ImportCompleteRunnable implements Runnable {
	final VectorFileDownloader parent;

	ImportCompleteRunnable(VectorFileDownloader parent) { this.parent = parent; }

	@Override
	public void run() {
		Activity activity = IbisPaintApplication.getInstance().getCurrentActivity();
		// With no current screen, no notice is shown at all.
		if (activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download_complete_title);
		builder.setMessage(R.string.download_complete_message);
		builder.setNeutralButton(R.string.ok, null);
		builder.show();
	}
}
