/*
 * Dialog click listener whose onClick body is empty; the activity reference it holds is never
 * read.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class MyGalleryNoOpClickListener implements DialogInterface.OnClickListener {
    final MyGalleryActivity activity;

    MyGalleryNoOpClickListener(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
