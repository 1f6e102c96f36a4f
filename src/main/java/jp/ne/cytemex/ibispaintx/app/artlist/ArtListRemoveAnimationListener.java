package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.animation.Animation;

import java.util.List;

/**
 * Waits for the shrink animation of the removed thumbnails, then lets the table shift the others.
 */
class ArtListRemoveAnimationListener implements Animation.AnimationListener {
	final ArtListTableView tableView;
	final List<Integer> artIndices;

	ArtListRemoveAnimationListener(ArtListTableView tableView, List<Integer> artIndices) {
		this.tableView = tableView;
		this.artIndices = artIndices;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		tableView.post(new ArtListRemoveAnimationEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
