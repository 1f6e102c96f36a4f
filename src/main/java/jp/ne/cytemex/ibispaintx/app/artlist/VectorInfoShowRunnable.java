/*
 * Applies a vector file's last image and file information, either on the handler's thread or
 * directly: it marks the view fully loaded, then refreshes the time, artist icon and account texts
 * from the file information.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;

import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;

/**
 * 読み込んだベクター情報を表示するためのRunnableです。
 */
class VectorInfoShowRunnable implements Runnable {
	private final ArtZoomPageView zoomView;
	private final Bitmap bitmap;
	private final ArtVectorFileInformation information;
	VectorInfoShowRunnable(ArtZoomPageView zoomView, Bitmap bitmap, ArtVectorFileInformation information) {
		this.zoomView = zoomView;
		this.bitmap = bitmap;
		this.information = information;
	}

	@Override
	public void run() {
		zoomView.zoomImageView.setImageBitmap(bitmap);
		zoomView.updateImageFilter();
		zoomView.fullLoaded = true;
		zoomView.thumbnailLoaded = false;
		zoomView.zoomImageView.invalidate();
		zoomView.artTime = information.getTime();
		zoomView.updateTime();

		// Each field is set before its update method runs, because those methods read the view's
		// fields rather than taking arguments.
		zoomView.artistAccountType = information.getArtistAccountType();
		zoomView.updateArtistIcon();
		zoomView.artistAccount = information.getArtistAccount();
		zoomView.updateAccountText();
	}
}
