/*
 * Dialog button handler whose action is fixed by the mode given at construction: mode 1 reopens
 * the login dialog prefilled with the stored user ID and password, and every other mode does
 * nothing.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener {
	final AccountManager accountManager;
	final int mode;
	final String userId;
	final String password;

	/**
	 * コンストラクタです。
	 * 
	 * @param accountManager
	 * @param mode
	 * @param userId
	 * @param password
	 */
	ActionClickListener(AccountManager accountManager, int mode, String userId, String password) {
		this.accountManager = accountManager;
		this.mode = mode;
		this.userId = userId;
		this.password = password;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pressed button (which) is ignored, so the mode alone decides the action.
		switch (mode) {
		case 1:
			accountManager.showLoginDialog(userId, password); // 共通 Twitter ログイン処理
			break;
		case 2:
			break;
		case 3:
			break;
		default:
			break;
		}
	}

}
