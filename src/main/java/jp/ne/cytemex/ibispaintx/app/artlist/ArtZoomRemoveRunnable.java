/*
 * Runs once the pager has scrolled away from removed pages. It clears the zoom view's
 * pending-removal flag and hides each removed page that still has a view. Then it reports the
 * removal.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

import java.util.List;

class ArtZoomRemoveRunnable implements Runnable {
  final ArtZoomView zoomView;
  final List<Integer> indices;
  
  ArtZoomRemoveRunnable(ArtZoomView view, List<Integer> list) {
    zoomView = view;
    indices = list;
  }

  @Override
  public void run() {
    zoomView.pendingRemoval = false;
    for (Integer i : indices) {
      // -1 and indices beyond the current list are skipped.
      if (i.intValue() == -1) 
        continue;
      if ((i.intValue() < 0) || (i.intValue() >= zoomView.arts.size())) 
        continue;
      ArtZoomPageView view1 = zoomView.thumbnails.get(i.intValue());
      if (view1 != null)
        view1.setVisibility(View.INVISIBLE);
    }
    // The callback gets the full index list, including any entries skipped above.
    if (zoomView.callback != null)
      zoomView.callback.onArtsRemoved(indices);
  }
}
