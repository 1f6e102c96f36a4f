/*
 * Dialog click listener that runs the stored Runnable on a press of any button; the account
 * manager reference is kept, but a click only invokes the runnable.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

class RunClickListener implements DialogInterface.OnClickListener {
	final AccountManager accountManager;
	final Runnable runnable;

	/**
	 * コンストラクタです。
	 */
	RunClickListener(AccountManager accountManager, Runnable runnable) {
		this.accountManager = accountManager;
		this.runnable = runnable;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		runnable.run();
	}

}
