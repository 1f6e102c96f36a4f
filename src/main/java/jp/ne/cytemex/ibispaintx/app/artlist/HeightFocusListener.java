/*
 * When the height field gains focus, clears the popup's inputHidden flag, so the next row tap with
 * the keyboard up only hides the keyboard again.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class HeightFocusListener implements View.OnFocusChangeListener
{
    final DynamicItem item;

    HeightFocusListener(DynamicItem item)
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
