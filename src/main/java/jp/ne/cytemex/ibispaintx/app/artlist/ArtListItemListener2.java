package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Callbacks for a list cell; every call passes the cell it concerns.
 */
public interface ArtListItemListener2 {
    void onItemUpdate(ArtZoomView2 holder);
    void onItemClick(ArtZoomView2 holder);
    void onItemDoubleClick(ArtZoomView2 holder);
    void onItemLongClick(ArtZoomView2 holder);
    /**
     * The deltas are relative movement; globalX is the pointer's screen-level x.
     */
    void onItemDrag(ArtZoomView2 holder, float deltaX, float deltaY, float globalX);
    void onItemMove(ArtZoomView2 holder, int indexFrom, int indexTo);
    void onItemDelete(ArtZoomView2 holder);
}
