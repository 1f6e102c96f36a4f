package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Called when the keyboard of an edit text is closed or its input is done.
 */
public interface CloseKeyboardListener {
    void onComplete();
}
