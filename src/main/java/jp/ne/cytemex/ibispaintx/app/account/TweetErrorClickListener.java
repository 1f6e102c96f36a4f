package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

/**
 * ツイートダイアログのボタンへのクリック処理を委譲するリスナー.
 */
class TweetErrorClickListener implements DialogInterface.OnClickListener
{
	/**
	 * 処理元のオブジェクト
	 */
	final AccountManager accountManager;
	
	/**
	 * コンストラクタ.
	 * @param accountManager リスナー処理要求元
	 */
	TweetErrorClickListener(AccountManager accountManager)
	{
		// The reference is kept but onClick does nothing; the AlertDialog closes itself when the
		// button is pressed.
		this.accountManager = accountManager;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// このダイアログは何もしない
	}

}
