/*
 * OK handler for the completion dialog. It leaves the screen through cancelUpload, which cancels
 * any request still held and then finishes the activity.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.content.DialogInterface;

class CompleteOkListener implements DialogInterface.OnClickListener{
	final CompleteDialogRunnable owner;

	CompleteOkListener(CompleteDialogRunnable owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.cancelUpload();
	}
}
