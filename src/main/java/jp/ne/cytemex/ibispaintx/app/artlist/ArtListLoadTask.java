/*
 * Loads thumbnails that are not loaded yet for the table view on an AsyncTask background thread.
 * With no indices it walks every thumbnail; otherwise it loads only the given positions. It
 * records itself as the owner's loadTask before running and clears that field when it finishes or
 * is cancelled. The field is cleared only if it still points to this task. The owner's lock is
 * held for the whole loop.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

class ArtListLoadTask extends AsyncTask<Integer, Void, Void> {
  final ArtListTableView owner;
  
  public ArtListLoadTask(ArtListTableView tableView) {
    owner = tableView;
  }

  @Override
  protected void onPreExecute() {
    owner.loadTask = this;
  }

  @Override
  protected Void doInBackground(Integer... indices) {
    int i = 0;
    if (!isCancelled()) {
      try {
        // An interrupt while waiting for the lock ends the task without loading anything.
        owner.lock.lockInterruptibly();
      } catch (InterruptedException e) {
        return null;
      }
      try {
        if ((indices == null) || (indices.length <= 0)) {
          for (i = 0; (i < owner.thumbnailViews.size()) && (!isCancelled()); i++) {
            ArtThumbnailView thumbnail = owner.thumbnailViews.get(i);
            if (thumbnail == null) continue;
            if (thumbnail.isLoaded()) continue;
            thumbnail.loadThumbnail(true);
          }
        } else {
          for (i = 0; (i < indices.length) && (!isCancelled()); i++) {
            int index = indices[i].intValue();
            // Indices outside the current thumbnail list are skipped instead of throwing.
            if ((index < 0) || (index >= owner.thumbnailViews.size())) continue;
            ArtThumbnailView thumbnail = owner.thumbnailViews.get(index);
            if (thumbnail == null) continue;
            if (thumbnail.isLoaded()) continue;
            thumbnail.loadThumbnail(true);
          }
        }
      } finally {
        owner.lock.unlock();
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (owner.loadTask == this) owner.loadTask = null;
  }

  @Override
  protected void onCancelled(Void result) {
    if (owner.loadTask == this) owner.loadTask = null;
  }
}
