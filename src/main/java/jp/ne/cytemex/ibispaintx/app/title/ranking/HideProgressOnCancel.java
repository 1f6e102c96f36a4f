/*
 * Runnable posted when the current download is cancelled; on the handler's thread it hides the
 * owner's spinner if one exists.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.View;

class HideProgressOnCancel implements Runnable {
	final ArtRankingThumbnailView owner;

	HideProgressOnCancel(final ArtRankingThumbnailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
