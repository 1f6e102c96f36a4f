/*
 * Runnable posted when decoding a thumbnail runs out of memory; it hides the owner's spinner if
 * one exists.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.View;

class HideProgressOnOutOfMemory implements Runnable {
	final ArtRankingThumbnailView owner;

	HideProgressOnOutOfMemory(final ArtRankingThumbnailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
