/*
 * Height plus button: takes focus off the text fields, raises the height by one within
 * minHeight..maxHeight, then refreshes the row.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class HeightPlusListener implements View.OnClickListener
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    HeightPlusListener(DynamicItem item, CanvasSizeViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        item.hideKeyboardAndFocus(holder);
        // A value below the range is first lifted to minHeight, so 0 with minimum 1 becomes 2. A
        // value above the range drops straight to maxHeight, so 5000 with maximum 4096 becomes
        // 4096.
        item.height = Math.max(item.height, item.minHeight);
        item.height = Math.min(item.height + 1, item.maxHeight);
        item.updateLayerState(holder);
        item.updateSliders(holder);
        item.updateTexts(holder, true);
    }
}
