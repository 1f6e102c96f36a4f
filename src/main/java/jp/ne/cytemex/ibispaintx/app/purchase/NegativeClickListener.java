/*
 * Handles the Cancel button of the download-confirmation dialog by doing nothing, so the dialog
 * closes and the URL stays unopened.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final PurchaseActivity activity;

    NegativeClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
