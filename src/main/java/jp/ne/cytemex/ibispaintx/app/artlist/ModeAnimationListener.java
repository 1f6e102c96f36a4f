package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.animation.Animation;

/**
 * Waits for the Table/Zoom switch animation, then commits the new mode.
 */
class ModeAnimationListener implements Animation.AnimationListener {
	final ArtListView view;

	ModeAnimationListener(ArtListView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new ArtListModeSwitchEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
