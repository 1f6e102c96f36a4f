/*
 * Runs when delete is confirmed: logs the click, then deletes whichever item the collection
 * activity reports as selected at that moment.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class DeleteConfirmRunnable implements Runnable {
    final CollectionDeleteDialogRunnable parent;

    DeleteConfirmRunnable(CollectionDeleteDialogRunnable r) {
        parent = r;
    }

    @Override
    public void run() {
        DebugLog.debug(parent.activity.logTag, "deleteButton was clicked.");
        parent.activity.deleteArt(parent.activity.getSelectedItem());
    }
}
