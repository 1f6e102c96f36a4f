/*
 * When the tweet dialog closes, reads its text and image, clears AccountManager.shareDialog and
 * hands both to postTweet; if the cancel listener already cleared the field, nothing is posted.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/**
 * Twitter投稿ダイアログ（TweetDialog）が閉じられたときのリスナー.
 * 入力内容を取り出してツイートを投稿する。
 */
class ShareDialogDismissListener implements DialogInterface.OnDismissListener
{
	final AccountManager accountManager;
	
	/**
	 * コンストラクタ
	 */
	ShareDialogDismissListener(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0)
	{
		if(accountManager.shareDialog != null)
		{
			String message = accountManager.shareDialog.getTweetText();
			Bitmap bmp = accountManager.shareDialog.getImage();
			
			// 状態クリアはツイート処理前に行っておく
			accountManager.shareDialog = null;
			
			// postTweet itself drops empty text, so dismissing with an empty message sends
			// nothing.
			accountManager.postTweet(message, bmp);
		}
	}
}
