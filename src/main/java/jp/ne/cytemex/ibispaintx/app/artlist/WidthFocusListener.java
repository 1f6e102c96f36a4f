/*
 * When the width field gains focus, clears the popup's inputHidden flag, so the next row tap with
 * the keyboard up only hides the keyboard.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class WidthFocusListener implements View.OnFocusChangeListener
{
    final DynamicItem item;

    WidthFocusListener(DynamicItem item)
    {
        this.item = item;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus) {
            item.popup.inputHidden = false;
        }
    }
}
