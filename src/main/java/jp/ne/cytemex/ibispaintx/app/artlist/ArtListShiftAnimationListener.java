package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.animation.Animation;

import java.util.List;

/**
 * Waits for the shift animation after a removal, then finishes the removal on the table.
 */
class ArtListShiftAnimationListener implements Animation.AnimationListener {
	final ArtListTableView owner;
	final List<Integer> arts;

	ArtListShiftAnimationListener(ArtListTableView owner, List<Integer> arts) {
		this.owner = owner;
		this.arts = arts;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.post(new ArtListShiftAnimationEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
