/*
 * Handles OK on the authentication-error dialog: for a Twitter error it reopens the login dialog,
 * and other publishers get no action.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

class RetryClickListener implements DialogInterface.OnClickListener {
	final AuthErrorDialogRunnable runnable;

	/**
	 * コンストラクタです。
	 * 
	 * @param runnable
	 */
	RetryClickListener(AuthErrorDialogRunnable runnable) {
		this.runnable = runnable;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (runnable.publisher == SnsService.Twitter) {
			// パラメータに応じて処理を変える
			if (runnable.args.size() == 6) {
				runnable.accountManager.showLoginDialog((String)runnable.args.get(2), null); // 共通 Twitter 再ログイン処理
			} else {
				runnable.accountManager.showLoginDialog(null, null); // 共通 Twitter 再ログイン処理
			}
		}
	}

}
