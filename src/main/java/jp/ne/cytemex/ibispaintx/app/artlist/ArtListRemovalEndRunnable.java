/*
 * Cleanup after a table removal. It clears the animations and passes the removed indices to
 * bringViewsToFront. It then reports them to the selection listener, if set, and resets extraRows
 * to zero.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

class ArtListRemovalEndRunnable implements Runnable {
  final ArtListTableView owner;
  final List<Integer> arts;
  
  ArtListRemovalEndRunnable(ArtListTableView tableView, List<Integer> list) {
    owner = tableView;
    arts = list;
  }

  @Override
  public void run() {
    owner.clearAnimations();
    owner.bringViewsToFront(arts);
    if (owner.selectionListener != null) owner.selectionListener.onTableArtsRemoved(arts);
    owner.extraRows = 0;
  }
}
