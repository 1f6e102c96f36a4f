package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Does the same cleanup as ArtListLoadedRunnable, but reads the table view and art list from the
 * listener it holds.
 */
class ArtListLoadedHolderRunnable implements Runnable {
  final ArtListShiftAnimationListener holder;
  
  ArtListLoadedHolderRunnable(ArtListShiftAnimationListener listener) {
    holder = listener;
  }

  @Override
  public void run() {
    holder.owner.clearAnimations();
    holder.owner.bringViewsToFront(holder.arts);
    if (holder.owner.selectionListener != null) holder.owner.selectionListener.removeTableArts(holder.arts);
    holder.owner.extraRows = 0;
  }
}
