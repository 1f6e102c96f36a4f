/*
 * Runnable posted after a failed download or a file result; on the handler's thread it hides the
 * owner's spinner.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.View;

class HideProgressOnFailure implements Runnable {
	final ArtRankingThumbnailView owner;

	HideProgressOnFailure(final ArtRankingThumbnailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
