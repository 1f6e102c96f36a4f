/*
 * Runnable posted when downloaded bytes decode to no bitmap; it hides the owner's spinner if one
 * exists.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.View;

class HideProgressOnNullBitmap implements Runnable {
	final ArtRankingThumbnailView owner;

	HideProgressOnNullBitmap(final ArtRankingThumbnailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
