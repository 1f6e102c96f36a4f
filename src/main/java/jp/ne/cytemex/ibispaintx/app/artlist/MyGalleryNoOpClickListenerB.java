package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; activity is stored but not read.
 */
class MyGalleryNoOpClickListenerB implements DialogInterface.OnClickListener {
    final MyGalleryActivity activity;

    MyGalleryNoOpClickListenerB(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
