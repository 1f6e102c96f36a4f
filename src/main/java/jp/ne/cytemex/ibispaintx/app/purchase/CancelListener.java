/*
 * Does nothing when the download-confirmation dialog is cancelled, so the dialog closes and the
 * URL is not opened.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final PurchaseActivity activity;

    CancelListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
