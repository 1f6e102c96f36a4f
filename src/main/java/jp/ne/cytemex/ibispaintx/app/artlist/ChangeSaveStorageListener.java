package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Notified when a move of the save storage starts, and when it succeeds, fails or is cancelled.
 */
public interface ChangeSaveStorageListener {
    void onChangeStorageStarted();
    void onChangeStorageSucceeded();
    void onChangeStorageCancelled();
    void onChangeStorageFailed(String errorMessage);
}
