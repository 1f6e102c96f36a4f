/*
 * Builds and shows an authentication-error alert on the account manager's activity, with the
 * detail message inserted into the localized text. Its OK button hands this runnable to
 * RetryClickListener, which reads the publisher and args kept here to decide how to reopen login.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.app.AlertDialog;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.paintx.app.R;

class AuthErrorDialogRunnable implements Runnable {
	final AccountManager accountManager;
	final String message;
	final SnsService publisher;
	final List args;

	/**
	 * コンストラクタです。
	 * 
	 * @param accountManager
	 * @param message
	 * @param publisher
	 * @param args
	 */
	AuthErrorDialogRunnable(AccountManager accountManager, String message, SnsService publisher, List args) {
		this.accountManager = accountManager;
		this.message = message;
		this.publisher = publisher;
		this.args = args;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(accountManager.activity);
		builder.setTitle(R.string.account_authentication_error_title);
		// String.replace swaps every ###DETAIL### occurrence; a null message would make replace
		// throw.
		builder.setMessage(accountManager.activity.getString(R.string.account_authentication_error_message).replace("###DETAIL###", message));
		
		builder.setNeutralButton(R.string.ok, new RetryClickListener(this));
		builder.show();
	}

}
