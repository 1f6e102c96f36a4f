package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Listener for events that occur on an ArtThumbnailView.
 */
public interface ArtThumbnailListener {
	/**
	 * Called when a thumbnail image of the view is double tapped.
	 * @param thumbnailView The thumbnail view.
	 */
	void onThumbnailDoubleTap(ArtThumbnailView thumbnailView);

	/**
	 * Called when the size of the thumbnailView is changed.
	 * @param thumbnailView The thumbnail view.
	 * @param imageDrawWidth Image draw width.
	 * @param imageDrawHeight Image draw height.
	 */
	void onImageSizeChanged(ArtThumbnailView thumbnailView, int imageDrawWidth, int imageDrawHeight);

	/**
	 * Called when failed to load a thumbnail image.
	 * @param thumbnailView The thumbnail view.
	 */
	void onLoadFailed(ArtThumbnailView thumbnailView);
}
