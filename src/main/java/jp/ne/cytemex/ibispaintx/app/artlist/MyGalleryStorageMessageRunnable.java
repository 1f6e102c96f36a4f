/*
 * When run, shows the gallery activity's message describing the storage folder path, through its
 * showMessage method.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.paintx.app.R;

class MyGalleryStorageMessageRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryStorageMessageRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.art_list_display_storage_folder_path_message);
    }
}
