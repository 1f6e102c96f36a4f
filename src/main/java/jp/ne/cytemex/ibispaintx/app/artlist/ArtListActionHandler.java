package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Notified when the art list shows, hides, clears or changes title.
 */
public interface ArtListActionHandler {
    void onShow();
    void onHide();
    void onClear();
    void setTitle(String name);
}
