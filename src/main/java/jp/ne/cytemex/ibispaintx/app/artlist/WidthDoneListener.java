/*
 * Runs when the width field reports that input is complete. It hides the keyboard and moves focus
 * off the field.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class WidthDoneListener implements CloseKeyboardListener
{
    final DynamicItem item;
    final CanvasSizeViewHolder holder;

    WidthDoneListener(DynamicItem item, CanvasSizeViewHolder holder)
    {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onComplete()
    {
        item.hideKeyboardAndFocus(holder);
    }
}
