/*
 * Clears AccountManager.shareDialog when the tweet dialog is cancelled, so
 * ShareDialogDismissListener finds null and posts nothing, and the next showShareDialog builds a
 * new dialog.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

/**
 * Twitter投稿ダイアログ（TweetDialog）がキャンセルされたときのリスナー.
 */
class ShareDialogCancelListener implements DialogInterface.OnCancelListener
{
	final AccountManager accountManager;
	
	/**
	 * コンストラクタ
	 */
	ShareDialogCancelListener(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface arg0)
	{
		// ユーザーキャンセルとして処理
		accountManager.shareDialog = null;
	}

}
