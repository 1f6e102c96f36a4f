package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Callbacks of one zoom page; every call passes the page it concerns.
 */
public interface ArtZoomPageListener {
    void onItemUpdate(ArtZoomPageView holder);
    void onItemClick(ArtZoomPageView holder);
    void onItemDoubleClick(ArtZoomPageView holder);
    void onItemLongClick(ArtZoomPageView holder);
    /**
     * The deltas are relative movement; globalX is the pointer's screen-level x.
     */
    void onItemDrag(ArtZoomPageView holder, float deltaX, float deltaY, float globalX);
    void onItemMove(ArtZoomPageView holder, int indexFrom, int indexTo);
    void onItemDelete(ArtZoomPageView holder);
}
