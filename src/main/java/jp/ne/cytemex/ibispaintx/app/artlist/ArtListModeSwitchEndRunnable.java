/*
 * Ends a mode switch. It makes the pending mode current and clears the table and zoom animations.
 * It then restores the zoom view's background, indicator and art information, updates visibility
 * and resets the inactive view.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtListModeSwitchEndRunnable implements Runnable {
  final ModeAnimationListener holder;
  
  ArtListModeSwitchEndRunnable(ModeAnimationListener listener) {
    holder = listener;
  }

  @Override
  public void run() {
    holder.view.currentMode = holder.view.pendingMode;
    holder.view.tableView.clearAnimations();
    holder.view.zoomView.clearAnimation();
    holder.view.zoomView.setBackgroundVisibility(true);
    holder.view.zoomView.setPagePositionIndicatorVisibility(true);
    holder.view.zoomView.setIsShowArtInformation(true);
    holder.view.updateVisibility();
    holder.view.resetInactiveView();
  }
}
