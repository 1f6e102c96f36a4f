package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

/**
 * Cancels the login when the login dialog is cancelled.
 */
class LoginCancelListener implements DialogInterface.OnCancelListener {
	final AccountLoginController dialog;
	
	LoginCancelListener(AccountLoginController dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Clears the controller's reference before cancelLogin, because this dialog is already
		// being cancelled.
		dialog.loginDialog = null;
		dialog.cancelLogin();
	}
}
