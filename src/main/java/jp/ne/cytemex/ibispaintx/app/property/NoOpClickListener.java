/*
 * Dialog click listener that holds an ArtPropertyActivity; its onClick ignores every click and
 * leaves the activity untouched.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ArtPropertyActivity activity;

    NoOpClickListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
