package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Applies a decoded thumbnail only if the view has not reset or started another load since. The
 * start time comparison drops stale results.
 */
class ThumbnailImageRunnable implements Runnable {
	// Parent view.
	final ArtThumbnailView thumbnailView;

	// The start time.
	final long startTime;

	// The thumbnail image.
	final Bitmap bitmap;

	/**
	 * Creates a ThumbnailImageRunnable object.
	 * @param thumbnailView The parent view.
	 * @param startTime The start time.
	 * @param bitmap The thumbnail image.
	 */
	ThumbnailImageRunnable(ArtThumbnailView thumbnailView, long startTime, Bitmap bitmap) {
		this.thumbnailView = thumbnailView;
		this.startTime = startTime;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// If no other load has been started since this one.
		if (thumbnailView.loadStartTime == startTime) {
			// Sets in loaded state.
			thumbnailView.loaded = true;

			// Initializes the start time loadStartTime. The thumbnailView is already loaded.
			thumbnailView.loadStartTime = 0;

			// Hides the progress bar.
			thumbnailView.progressBar.setVisibility(View.GONE);

			// Sets the thumbnail image to the imageView.
			thumbnailView.imageView.setImageBitmap(bitmap);

			// Requests redrawing the view.
			thumbnailView.imageView.invalidate();
		}
	}
}
