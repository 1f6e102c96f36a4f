/*
 * Closes the tweet dialog by dismissing it without cancelling, which is how the tweet button
 * confirms.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.view.View;

/**
 * Dismisses the tweet dialog.
 */
class DismissClickListener implements View.OnClickListener {
	final TweetDialog dialog;
	
	DismissClickListener(TweetDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
