/*
 * Width minus button: takes focus off the text fields, lowers the width by one but not below
 * minWidth, then refreshes the row.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class WidthMinusListener implements View.OnClickListener
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    WidthMinusListener(DynamicItem item, CanvasSizeViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        item.hideKeyboardAndFocus(holder);
        // A value above the range still drops by only one step. For example, 5000 with a maximum
        // of 4096 becomes 4999, which is still shown red.
        item.width = Math.max(item.width - 1, item.minWidth);
        item.updateLayerState(holder);
        item.updateSliders(holder);
        item.updateTexts(holder, true);
    }
}
