package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; activity is stored but not read.
 */
class MyGalleryNoOpClickListenerA implements DialogInterface.OnClickListener {
    final MyGalleryActivity activity;

    MyGalleryNoOpClickListenerA(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
