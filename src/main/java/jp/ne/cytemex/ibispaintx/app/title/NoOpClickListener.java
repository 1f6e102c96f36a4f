/*
 * Dialog button handler that does nothing on click; the stored activity reference is never read.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final TitleActivity activity;

    NoOpClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
