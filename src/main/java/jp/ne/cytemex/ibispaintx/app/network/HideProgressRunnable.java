/*
 * Hides the download panel and clears its animation, reaching the activity through the
 * ProgressHideListener's parent field.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.view.View;

class HideProgressRunnable implements Runnable {
	final ProgressHideListener parent;

	HideProgressRunnable(ProgressHideListener parent) { this.parent = parent; }

	@Override
	public void run() {
		parent.parent.downloadPanel.setVisibility(View.INVISIBLE);
		parent.parent.downloadPanel.clearAnimation();
	}
}
