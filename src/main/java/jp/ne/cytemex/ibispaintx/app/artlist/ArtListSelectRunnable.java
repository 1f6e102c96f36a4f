package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;

/**
 * In Table mode this first scrolls the table to the zoom view's selection, then posts the mode
 * switch to run afterwards.
 */
class ArtListSelectRunnable implements Runnable {
  final ArtListView view;
  final ViewMode mode;
  
  ArtListSelectRunnable(ArtListView artListView, ViewMode viewMode) {
    view = artListView;
    mode = viewMode;
  }

  @Override
  public void run() {
    if (mode == ViewMode.Table) {
      view.tableView.scrollToArtIndex(view.zoomView.getCurrentSelectedArtIndex());
    }
    view.post(new ArtListPostRunnable(this));
  }
}
