package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtListRefreshRunnable2 implements Runnable {
  final ArtListView view;
  
  ArtListRefreshRunnable2(ArtListView view) {
    this.view = view;
  }

  @Override
  public void run() {
    // Switches from the current mode to the pending one when run.
    view.animateModeSwitch(view.currentMode, view.pendingMode);
  }
}
