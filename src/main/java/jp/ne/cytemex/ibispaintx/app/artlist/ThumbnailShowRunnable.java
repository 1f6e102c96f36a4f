/*
 * Shows a decoded thumbnail on the handler's thread, marks the view as thumbnail-only and not
 * loading, then reapplies the bitmap filter and redraws.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;

/**
 * サムネイル画像を表示します。
 */
class ThumbnailShowRunnable implements Runnable {
	private final ArtZoomPageView zoomView;
	private final Bitmap bitmap;

	ThumbnailShowRunnable(ArtZoomPageView zoomView, Bitmap bitmap) {
		this.zoomView = zoomView;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		zoomView.thumbnailLoaded = true;
		zoomView.fullLoaded = false;
		zoomView.loading = false;
		zoomView.zoomImageView.setImageBitmap(bitmap);
		zoomView.updateImageFilter();
		zoomView.zoomImageView.invalidate();
	}
}
