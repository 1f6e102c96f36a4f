package jp.ne.cytemex.ibispaintx.app.account;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog.OnCompleteListener;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Receives the result of a Facebook web dialog post and reports it to the account manager's
 * listener, passing along the account values captured at construction.
 */
class WebDialogCompleteListener implements OnCompleteListener {
	final AccountManager accountManager;
	final String userId;
	final String userName;
	final String email;
	final String accessToken;
	final String tokenSecret;
	final Session session;

	/**
	 * コンストラクタです。
	 */
	WebDialogCompleteListener(AccountManager accountManager, String userId, String userName, String email, String accessToken, String tokenSecret, Session session) {
		this.accountManager = accountManager;
		this.userId = userId;
		this.userName = userName;
		this.email = email;
		this.accessToken = accessToken;
		this.tokenSecret = tokenSecret;
		this.session = session;
	}
	
	/* (非 Javadoc)
	 * @see com.facebook.widget.WebDialog.OnCompleteListener#onComplete(android.os.Bundle, com.facebook.FacebookException)
	 */
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			// 投稿に成功したとき
			if (accountManager.listener != null) {
				accountManager.listener.onFacebookPostSucceeded(userId, userName, email, accessToken, tokenSecret);
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			// 投稿をキャンセルしたとき
			if (accountManager.listener != null) {
				accountManager.listener.onFacebookPostCancelled(userId, userName, email, accessToken, tokenSecret);
			}
		} else {
			// 投稿中にエラーがあったとき
			DebugLog.error("AccountManager", "Error!", error);
			// The same message goes both to the on-screen error and to onFacebookPostFailed.
			String message = ApplicationUtil.createExceptionErrorMessage(null, error);
			accountManager.showFacebookError(message);
			
			if (accountManager.listener != null) {
				accountManager.listener.onFacebookPostFailed(userId, userName, email, accessToken, tokenSecret, message);
			}
		}
		// Runs after every outcome (success, cancel or error), so the session is always closed and
		// no active session remains once the dialog finishes.
		session.close();
		Session.setActiveSession(null);
	}

}
