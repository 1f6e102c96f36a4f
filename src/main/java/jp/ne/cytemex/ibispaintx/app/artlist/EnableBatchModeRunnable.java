/*
 * Runnable that, when the art item has its vector file, calls the activity's onArtSelected with
 * ArtListAction.None; otherwise it asks to delete removed arts if the network is connected, or
 * shows a file-open error if not.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

class EnableBatchModeRunnable implements Runnable
{
    final ArtListActivity owner;
    final ArtInformation item;

    EnableBatchModeRunnable(final ArtListActivity owner, final ArtInformation item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run()
    {
        if(!this.owner.hasVectorFile(this.item))
        {
            if(this.owner.isNetworkConnected())
                this.owner.confirmDeleteRemovedArts();
            else
                this.owner.showFileOpenError();
        }
        else
            this.owner.onArtSelected(this.item, ArtListAction.None);
    }
}
