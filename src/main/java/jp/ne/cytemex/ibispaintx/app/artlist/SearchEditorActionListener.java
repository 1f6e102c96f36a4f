/*
 * When the keyboard's Done or Next action fires, notifies the edit text's close listener, if one
 * is set.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final CloseKeyboardDetectableEditText editText;

    SearchEditorActionListener(CloseKeyboardDetectableEditText text) {
        editText = text;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
        {
            if (editText.closeListener != null)
                editText.closeListener.onComplete();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs for every action.
        return false;
    }
}
