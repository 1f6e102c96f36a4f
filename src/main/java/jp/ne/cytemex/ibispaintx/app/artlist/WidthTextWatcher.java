/*
 * Ties SizeTextWatcher to the width field. It reads and writes item.width, caps typed values at
 * maxWidth, and after each edit refreshes the layer state and sliders, and rewrites the field text
 * only when the input was corrected.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.widget.EditText;

class WidthTextWatcher extends SizeTextWatcher
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    WidthTextWatcher(DynamicItem item, CanvasSizeViewHolder holder)
    {
        super(item);
        this.item = item;
        this.holder = holder;
    }

    @Override
    protected void setValue(int value)
    {
        item.width = value;
    }

    @Override
    protected int currentValue()
    {
        return item.width;
    }

    @Override
    protected int maxValue()
    {
        return item.maxWidth;
    }

    /**
     * With correctInvalid false, the field text is left as typed and only the colors change.
     */
    @Override
    protected void onValueChanged(boolean correctInvalid)
    {
        item.updateLayerState(holder);
        item.updateSliders(holder);
        item.updateTexts(holder, correctInvalid);
    }

    @Override
    protected EditText editText()
    {
        return holder.widthEditText;
    }
}
