package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * Forwards every dialog button to owner.onDialogClick. Which button was pressed is ignored.
 */
class ArtListDialogClickListener implements DialogInterface.OnClickListener {
	// The parent ArtListActivity.
	final ArtListActivity owner;
	
	/**
	 * Creates ArtListDialogClickListener instance.
	 * @param activity The parent ArtListActivity.
	 */
	ArtListDialogClickListener(ArtListActivity activity) {
		owner = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.refreshList();
	}
}
