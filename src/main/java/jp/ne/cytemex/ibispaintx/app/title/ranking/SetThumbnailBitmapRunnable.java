/*
 * Runnable posted when a thumbnail decodes successfully. On the handler's thread it shows the
 * bitmap in the thumbnail button and hides the spinner, skipping either step when that view is
 * null.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.graphics.Bitmap;
import android.view.View;

class SetThumbnailBitmapRunnable implements Runnable {
	final ArtRankingThumbnailView owner;
	final Bitmap thumbnailBitmap;

	SetThumbnailBitmapRunnable(final ArtRankingThumbnailView owner, final Bitmap thumbnailBitmap) {
		this.owner = owner;
		this.thumbnailBitmap = thumbnailBitmap;
	}

	@Override
	public void run() {
		if (owner.thumbnailView != null) {
			owner.thumbnailView.setImageBitmap(thumbnailBitmap);
		}
		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
