/*
 * When run, shows the gallery activity's message describing the import folder path, through its
 * showMessage method.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.paintx.app.R;

class MyGalleryImportMessageRunnable implements Runnable {
    final MyGalleryActivity activity;

    MyGalleryImportMessageRunnable(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.showMessage(R.string.art_list_display_import_folder_path_message);
    }
}
