/*
 * Runnable posted when a download returns null or empty data; it hides the owner's spinner if one
 * exists.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.View;

class HideProgressOnEmpty implements Runnable {
	final ArtRankingThumbnailView owner;

	HideProgressOnEmpty(final ArtRankingThumbnailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
