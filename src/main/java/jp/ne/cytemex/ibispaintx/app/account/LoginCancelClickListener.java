/*
 * Handles the Twitter login dialog's cancel button by clearing AccountManager.twitterLoginPending,
 * so showTwitterLogin can open the dialog again and clearTwitterCredentials is accepted again.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

/**
 * ログインダイアログのキャンセルボタンへのクリック処理を委譲するリスナー.
 */
class LoginCancelClickListener implements DialogInterface.OnClickListener
{
	/**
	 * 処理元のオブジェクト
	 */
	final AccountManager accountManager;
	
	/**
	 * コンストラクタ.
	 * @param accountManager リスナー処理要求元
	 */
	LoginCancelClickListener(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Twitterログイン操作の途中なのでログイン操作を解除する
		accountManager.twitterLoginPending = false;
	}

}
