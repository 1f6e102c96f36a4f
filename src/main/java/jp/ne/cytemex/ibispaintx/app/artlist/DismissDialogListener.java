/*
 * Click listener that holds the art list activity but leaves its onClick empty, so a click
 * triggers no extra work.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final ArtListActivity owner;

    DismissDialogListener(final ArtListActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing.
    }
}
