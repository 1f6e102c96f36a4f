package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

/**
 * Hides the progress bar. Unlike ThumbnailImageRunnable, it makes no start-time check.
 */
class ThumbnailHideProgressRunnable implements Runnable {
	// Parent view.
	final ArtThumbnailView thumbnailView;

	/**
	 * Creates a ThumbnailHideProgressRunnable object.
	 * @param thumbnailView The parent view.
	 */
	ThumbnailHideProgressRunnable(ArtThumbnailView thumbnailView) {
		this.thumbnailView = thumbnailView;
	}

	@Override
	public void run() {
		thumbnailView.progressBar.setVisibility(View.GONE);
	}
}
