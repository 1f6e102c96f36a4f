/*
 * Closes the tweet dialog by cancelling it, which also runs any cancel listener set on it.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.view.View;

/**
 * Cancels the tweet dialog.
 */
class CancelClickListener implements View.OnClickListener {
	final TweetDialog dialog;
	
	CancelClickListener(TweetDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		dialog.cancel();
	}
}
