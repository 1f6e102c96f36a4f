/*
 * Runnable that duplicates an art item: when the item has its vector file it opens the art with
 * ArtListAction.Duplicate; otherwise it asks to delete removed arts if the network is connected,
 * or shows a file-open error if not.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

class CopyArtRunnable implements Runnable
{
    final ArtListActivity owner;
    final ArtInformation item;

    CopyArtRunnable(final ArtListActivity owner, final ArtInformation item)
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
            this.owner.openArt(this.item, ArtListAction.Duplicate);
    }
}
