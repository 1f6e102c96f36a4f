/*
 * Runnable posted by onUploadComplete on the UI thread. It shows a completion dialog whose OK
 * button closes the screen, marks the progress panel as complete and slides the panel away.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.app.Activity;
import android.app.AlertDialog;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;

/**
 * @brief 完了ダイアログを表示します。
 */
class CompleteDialogRunnable implements Runnable{
	final ClipStudioActivity activity;
	final Activity context;

	CompleteDialogRunnable(ClipStudioActivity activity,
			Activity context){
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		final StringResource stringResource = StringResource.getInstance();
		// 完了ダイアログの表示
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(stringResource.getText("ClipUpload_Complete_Title"));
		builder.setMessage(stringResource.getText("ClipUpload_Complete"));
		builder.setPositiveButton(stringResource.getText("OK"), new CompleteOkListener(this));

		final AlertDialog dialog = builder.create();
		// The dialog cannot be dismissed by Back or an outside tap, so OK is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The panel's text changes to the complete title and its cancel button is disabled before
		// hideProgress starts the slide-out.
		this.activity.downloadStateTextView.setText(stringResource.getText("ClipUpload_Complete_Title"));
		this.activity.downloadCancelButton.setEnabled(false);
		this.activity.hideProgress();
	}
}
