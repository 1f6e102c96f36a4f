/*
 * Handles the fade-out that hideDownloadPanel starts. Only its end matters, and then
 * HideProgressRunnable is posted to the browser's UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.view.animation.Animation;

class ProgressHideListener implements Animation.AnimationListener {
	final BrowserActivity parent;

	ProgressHideListener(BrowserActivity parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		parent.runOnUiThread(new HideProgressRunnable(this));
	}
}
