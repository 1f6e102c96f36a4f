/*
 * Cancel button handler for the error dialogs built in ClipStudioActivity.showErrorDialog: it
 * cancels any running upload and closes the upload screen.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
	final ClipStudioActivity activity;

	CancelClickListener(ClipStudioActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// キャンセル
		activity.cancelUpload();
	}
}
