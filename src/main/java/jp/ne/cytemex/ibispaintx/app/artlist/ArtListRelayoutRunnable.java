/*
 * Asks the table view's content layout for a new layout pass when run.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtListRelayoutRunnable implements Runnable {
	final ArtListTableView owner;
	
	ArtListRelayoutRunnable(ArtListTableView tableView) {
		owner = tableView;
	}

	@Override
	public void run() {
	    owner.contentLayout.requestLayout();
	}
}
