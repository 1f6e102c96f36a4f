/*
 * When run, shows the collection activity's message describing the storage folder path, through
 * its showMessage method.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.paintx.app.R;

class StorageFolderMessageRunnable implements Runnable {
    final CollectionActivity activity;

    StorageFolderMessageRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.art_list_display_storage_folder_path_message);
    }
}
