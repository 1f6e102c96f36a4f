/*
 * VectorFileDownloader.notifyError creates this when silent mode is off and runs it on the UI
 * thread. It shows a dialog whose message is the localized prefix followed directly by the error
 * text.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.app.Activity;
import android.app.AlertDialog;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.paintx.app.R;

/**
 * Shows a download or import error on the current screen.
 */
class ErrorNotifyRunnable implements Runnable {
	final VectorFileDownloader parent;
	final String error;

	ErrorNotifyRunnable(VectorFileDownloader parent, String error) {
		this.parent = parent;
		this.error = error;
	}

	@Override
	public void run() {
		Activity activity = IbisPaintApplication.getInstance().getCurrentActivity();
		// With no current screen the notice is dropped; listeners were already told.
		if (activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download_error_title);
		builder.setMessage(activity.getString(R.string.download_error_message) + error);
		builder.setNeutralButton(R.string.ok, null);
		builder.show();
	}
}
