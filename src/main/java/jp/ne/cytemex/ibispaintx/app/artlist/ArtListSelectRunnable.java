package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.AccountSettings;

/**
 * In Table mode this first refreshes the row of the zoom view's selection, then posts a deferred
 * layout to run afterwards.
 */
class ArtListSelectRunnable implements Runnable {
  final ArtListView view;
  final AccountSettings.ViewMode mode;
  
  ArtListSelectRunnable(ArtListView artListView, AccountSettings.ViewMode viewMode) {
    view = artListView;
    mode = viewMode;
  }

  @Override
  public void run() {
    if (mode == AccountSettings.ViewMode.Table) {
      view.tableView.refreshArtAt(view.zoomView.getCurrentSelectedArtIndex());
    }
    view.post(new ArtListPostRunnable(this));
  }
}
