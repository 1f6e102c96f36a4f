/*
 * Reads the user ID and password typed into two text fields and starts a Twitter login with them
 * only if validateLoginInput accepts them for mode 1; rejected input ends here with no login call.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.widget.EditText;

class LoginRunnable implements Runnable {
	final AccountManager accountManager;
	final EditText userIdField;
	final EditText passwordField;

	/**
	 * コンストラクタです。
	 * 
	 * @param accountManager
	 * @param userIdField ユーザーID を入力するテキストフィールド
	 * @param passwordField パスワードを入力するテキストフィールド
	 */
	LoginRunnable(AccountManager accountManager, EditText userIdField, EditText passwordField) {
		this.accountManager = accountManager;
		this.userIdField = userIdField;
		this.passwordField = passwordField;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The fields are read when run is called, not at construction, so they hold whatever was
		// typed last.
		String userId = userIdField.getText().toString();
		String password = passwordField.getText().toString();
		
		// 入力値の検証
		if (accountManager.validateLoginInput(userId, password, 1)) {
			accountManager.loginWithTwitterAccount(userId, password);
		}
	}

}
