package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Does the same cleanup as ArtListRemovalEndRunnable, but reads the table view and art list from the
 * listener it holds.
 */
class ArtListShiftAnimationEndRunnable implements Runnable {
  final ArtListShiftAnimationListener holder;
  
  ArtListShiftAnimationEndRunnable(ArtListShiftAnimationListener listener) {
    holder = listener;
  }

  @Override
  public void run() {
    holder.owner.clearAnimations();
    holder.owner.bringViewsToFront(holder.arts);
    if (holder.owner.selectionListener != null) holder.owner.selectionListener.onTableArtsRemoved(holder.arts);
    holder.owner.extraRows = 0;
  }
}
