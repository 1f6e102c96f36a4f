/*
 * Dialog button listener whose click does nothing itself, so the button only closes the dialog
 * through the dialog's own handling.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ;// nop
    }
}
