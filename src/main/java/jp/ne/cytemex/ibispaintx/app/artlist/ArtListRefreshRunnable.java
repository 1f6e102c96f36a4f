package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Refresh processing of a single art item in the table
 */
class ArtListRefreshRunnable implements Runnable {

    final ArtEntryHolder holder;

    ArtListRefreshRunnable(ArtEntryHolder artEntryHolder)
    {
        this.holder = artEntryHolder;
    }


    @Override
    public void run() {
        // Pending animations on the table view are cleared before the entry is redrawn from its
        // current data.
        this.holder.tableView.clearAnimations();

        ArtListTableView.updateArtEntry(this.holder.tableView, this.holder.artEntry);
    }

}
