/*
 * Dialog click listener whose handler does nothing, for buttons that need no action beyond the
 * dialog's own behaviour.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final CanvasActivity activity;

    NoOpDialogClickListener(CanvasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
