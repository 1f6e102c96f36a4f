package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * Reloads the art list when the retry button is pressed.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
	// The parent ArtListActivity.
	final ArtListActivity owner;
	
	/**
	 * Creates RetryDialogListener instance.
	 * @param activity The parent ArtListActivity.
	 */
	RetryDialogListener(ArtListActivity activity) {
		owner = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.refreshList();
	}
}
