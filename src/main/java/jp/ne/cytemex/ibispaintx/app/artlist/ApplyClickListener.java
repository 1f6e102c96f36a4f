/*
 * Click handler for the free-size row's OK button; a click commits the item's current width and
 * height through select().
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

class ApplyClickListener implements View.OnClickListener
{
    final DynamicItem item;

    ApplyClickListener(DynamicItem item)
    {
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        item.select();
    }
}
