/*
 * Width plus button: takes focus off the text fields, raises the width by one within
 * minWidth..maxWidth, then refreshes the row.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class WidthPlusListener implements View.OnClickListener
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    WidthPlusListener(DynamicItem item, CanvasSizeViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        item.hideKeyboardAndFocus(holder);
        // A value below the range is first lifted to minWidth, so 0 with minimum 1 becomes 2. A
        // value above the range drops straight to maxWidth.
        item.width = Math.max(item.width, item.minWidth);
        item.width = Math.min(item.width + 1, item.maxWidth);
        item.updateLayerState(holder);
        item.updateSliders(holder);
        item.updateTexts(holder, true);
    }
}
