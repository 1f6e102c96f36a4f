/*
 * View click listener that cancels the held AlertDialog, so the dialog's cancel listener, if one
 * is set, runs instead of a plain dismiss.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.AlertDialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {

    final ArtPropertyActivity activity;
    final AlertDialog dialog;
    DialogCancelClickListener(ArtPropertyActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        this.dialog.cancel();
    }
}
