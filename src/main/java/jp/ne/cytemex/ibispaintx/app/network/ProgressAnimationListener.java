/*
 * Watches the download panel's animation. It makes the panel visible as the animation starts and
 * clears the animation when it ends.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.view.View;
import android.view.animation.Animation;

class ProgressAnimationListener implements Animation.AnimationListener {
	final BrowserActivity parent;

	ProgressAnimationListener(BrowserActivity parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		parent.downloadPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing is posted through runOnUiThread as a ClearAnimationRunnable instead of being
		// done directly inside the end callback.
		parent.runOnUiThread(new ClearAnimationRunnable(this));
	}
}
