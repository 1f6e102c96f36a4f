package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

class ApplyDefaultRunnable implements Runnable
{
    final ArtListActivity owner;
    final ArtInformation item;

    ApplyDefaultRunnable(final ArtListActivity owner, final ArtInformation item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run()
    {
        // Deferred call that applies the item with ArtListAction.None, whenever the posting
        // handler runs this.
        this.owner.applyItemMode(this.item, ArtListAction.None);
    }
}
