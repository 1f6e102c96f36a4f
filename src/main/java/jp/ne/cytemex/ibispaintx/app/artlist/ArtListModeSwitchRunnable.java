/*
 * Starts the animated switch of the art list view from its current mode to its pending mode.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtListModeSwitchRunnable implements Runnable {
  final ArtListView view;
  
  ArtListModeSwitchRunnable(ArtListView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.animateModeSwitch(view.currentMode, view.pendingMode);
  }
}
