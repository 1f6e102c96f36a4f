/*
 * Handles taps on popup rows. A tap on the free-size row commits its current size at once. On
 * other rows, if the soft keyboard is up and has not been hidden by a tap yet, the first tap only
 * hides it and moves focus to the content view, and a later tap selects the row. The text fields'
 * focus listeners reset inputHidden, so focusing a field again brings back the hide-first step.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

/**
 * 項目のクリックハンドラ
 */
class ItemClickHandler implements AdapterView.OnItemClickListener
{
    /**
     * contentView is the popup content view; the focus request below moves the focus to it.
     */
    final CanvasSizePopup popup;
    final View contentView;

    ItemClickHandler(CanvasSizePopup popup, View contentView) {
        this.popup = popup;
        this.contentView = contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only CanvasSizeItem rows are acted on.
        if (!(parent.getItemAtPosition(position) instanceof CanvasSizeItem)) {
            return;
        }

        CanvasSizeItem item = (CanvasSizeItem) parent.getItemAtPosition(position);
        // The free-size row ignores the keyboard check and commits immediately.
        if (item instanceof DynamicItem) {
            item.select();
        } else if (CanvasSizePopup.isKeyboardShown(view) && !popup.inputHidden) {
            // この始めの項目選択時にキーボードを消す
            popup.inputHidden = true;
            // Hiding the keyboard uses the token of the tapped row's window.
            InputMethodManager inputMethodManager = (InputMethodManager) popup.dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            // フォーカスをポップアップのビューに移す
            contentView.requestFocus();
        } else {
            // The keyboard is down, or this tap already hid it once, so the row's select() runs.
            item.select();
        }
    }
}
