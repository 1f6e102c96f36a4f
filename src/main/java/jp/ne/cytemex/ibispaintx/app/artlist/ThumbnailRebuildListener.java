/*
 * Yes-button listener for the thumbnail error alert: on click it starts a new
 * CheckArtThumbnailImageTask for the activity held by the runnable that built the alert.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class ThumbnailRebuildListener implements DialogInterface.OnClickListener
{
    final ThumbnailErrorRunnable owner;

    ThumbnailRebuildListener(final ThumbnailErrorRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        new CheckArtThumbnailImageTask(this.owner.owner).execute();
    }
}
