/*
 * Asks the table view's content layout for a new layout pass when run.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtListLayoutRunnable implements Runnable {
  final ArtListTableView owner;
  
  ArtListLayoutRunnable(ArtListTableView tableView) {
    owner = tableView;
  }

  @Override
  public void run() {
    owner.contentLayout.requestLayout();
  }
}
