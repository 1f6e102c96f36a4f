/*
 * No-op dialog click listener for buttons that only need to close the dialog; AlertDialog buttons
 * dismiss their dialog by themselves after the listener returns.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
	final AccountManager accountManager;

	/**
	 * コンストラクタです。
	 */
	EmptyClickListener(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// なにもしない
	}

}
