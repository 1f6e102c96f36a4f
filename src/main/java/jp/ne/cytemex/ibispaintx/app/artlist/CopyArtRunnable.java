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
        // An unavailable item is never copied: edit mode restarts editing, otherwise the
        // not-available message shows.
        if(!this.owner.isItemDownloaded(this.item))
        {
            if(this.owner.isOnline())
                this.owner.startDownload();
            else
                this.owner.showOfflineMessage();
        }
        else
            this.owner.openArt(this.item, ArtListAction.Duplicate);
    }
}
