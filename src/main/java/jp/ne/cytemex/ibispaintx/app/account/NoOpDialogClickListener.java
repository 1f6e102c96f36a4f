/*
 * Dialog click listener whose onClick ignores the dialog and button index, so a button bound to it
 * runs no action of its own.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final AccountManager owner;

    NoOpDialogClickListener(AccountManager accountManager) {
        this.owner = accountManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
