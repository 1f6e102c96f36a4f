package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Lets the table shift the remaining arts once the removed ones have shrunk.
 */
class ArtListRemoveAnimationEndRunnable implements Runnable {

    final ArtListRemoveAnimationListener holder;

    ArtListRemoveAnimationEndRunnable(ArtListRemoveAnimationListener artEntryHolder)
    {
        this.holder = artEntryHolder;
    }


    @Override
    public void run() {
        // Pending animations on the table view are cleared before the entry is redrawn from its
        // current data.
        this.holder.tableView.clearAnimations();

        ArtListTableView.updateArtEntry(this.holder.tableView, this.holder.artIndices);
    }

}
