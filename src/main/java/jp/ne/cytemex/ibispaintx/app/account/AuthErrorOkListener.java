package jp.ne.cytemex.ibispaintx.app.account;

import android.content.DialogInterface;

/**
 * Restarts the Twitter web login after the authentication error dialog is confirmed.
 */
class AuthErrorOkListener implements DialogInterface.OnClickListener {
	final TwitterAccountAuthenticationTask task;
	
	AuthErrorOkListener(TwitterAccountAuthenticationTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the task's current screenName, which is the returned name once a token has been
		// obtained.
		task.owner.showLoginDialog(task.screenName, null);
	}
}
