/*
 * Forwards double taps on an ArtThumbnailView to that view's current listener, and reports each
 * double tap as handled even when no listener is set.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ArtThumbnailGestureListener extends GestureDetector.SimpleOnGestureListener {
	// Parent view.
	final ArtThumbnailView thumbnailView;

	/**
	 * Creates a ArtThumbnailGestureListener instance.
	 * @param owner Parent view.
	 */
	public ArtThumbnailGestureListener(ArtThumbnailView owner) {
		thumbnailView = owner;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// The listener is read at tap time, so a later setListener call on the view takes effect.
		if (thumbnailView.listener != null) {
			thumbnailView.listener.onThumbnailDoubleTap(thumbnailView);
		}

		return true;
	}
}
