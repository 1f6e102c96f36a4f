/*
 * When the dialog it is attached to is cancelled, this listener writes false directly into the
 * account manager's package-visible twitterLoginPending flag.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final AccountManager accountManager;

	/**
	 * コンストラクタです。
	 * 
	 * @param accountManager
	 */
	CancelListener(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		accountManager.twitterLoginPending = false;
	}

}
