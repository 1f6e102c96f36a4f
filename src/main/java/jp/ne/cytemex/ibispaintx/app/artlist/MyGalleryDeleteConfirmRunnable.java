/*
 * Runs when gallery deletion is confirmed: logs the click, then deletes the item the gallery
 * activity reports as selected at that moment.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class MyGalleryDeleteConfirmRunnable implements Runnable {
    final MyGalleryDeleteDialogRunnable parent;

    MyGalleryDeleteConfirmRunnable(MyGalleryDeleteDialogRunnable r) {
        parent = r;
    }

    @Override
    public void run() {
        DebugLog.debug(parent.activity.logTag, "deleteButton was clicked.");
        parent.activity.deleteArt(parent.activity.getSelectedItem());
    }
}
