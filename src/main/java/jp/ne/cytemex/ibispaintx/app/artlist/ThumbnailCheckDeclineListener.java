package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * "No" to the thumbnail rebuild: the question may be asked again later.
 */
class ThumbnailCheckDeclineListener implements DialogInterface.OnClickListener {
	final ThumbnailErrorRunnable owner;

	ThumbnailCheckDeclineListener(ThumbnailErrorRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.isInitializing = false;
	}
}
