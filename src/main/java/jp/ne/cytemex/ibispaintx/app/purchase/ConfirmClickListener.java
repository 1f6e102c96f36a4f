/*
 * Click listener for the confirmation dialog's OK button; it runs the given Runnable, which in
 * PurchaseActivity opens the chosen URL.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PurchaseActivity activity;
    final Runnable runnable;

    ConfirmClickListener(PurchaseActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index in which is not checked, so any click routed here runs the Runnable.
        this.runnable.run();
    }
}
