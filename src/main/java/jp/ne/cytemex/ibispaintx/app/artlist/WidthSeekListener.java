/*
 * Width slider handler: maps the slider's progress to item.width and refreshes the layer state and
 * text fields. It hides the keyboard when a drag starts.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.widget.SeekBar;

class WidthSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    WidthSeekListener(DynamicItem item, CanvasSizeViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags count. updateSliders calls setProgress, and the fromUser check keeps
        // that call from feeding back here. For example, minWidth 16 and progress 100 give a width
        // of 116.
        if (fromUser) {
            // 幅
            int w = item.minWidth + progress;
            item.width = w;

            // The sliders are not refreshed because the bar already shows this value.
            item.updateLayerState(holder);
            item.updateTexts(holder, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Moving focus off the text fields before the drag keeps their watchers from treating the
        // slider's text rewrites as typing.
        item.hideKeyboardAndFocus(holder);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
