package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Callbacks of one zoom page; every call passes the page it concerns.
 */
public interface ArtZoomPageListener {
    void onVectorLoadFinished(ArtZoomPageView page);
    void onItemClick(ArtZoomPageView page);
    void onVectorLoadStarted(ArtZoomPageView page);
    void onThumbnailLoadFailed(ArtZoomPageView page);
    /**
     * focusX and focusY are the pinch's focal point; scale is the product of the scale factors
     * over the whole pinch.
     */
    void onItemPinch(ArtZoomPageView page, float focusX, float focusY, float scale);
    void onImageSizeChanged(ArtZoomPageView page, int width, int height);
    void onVectorLoadFailed(ArtZoomPageView page);
}
