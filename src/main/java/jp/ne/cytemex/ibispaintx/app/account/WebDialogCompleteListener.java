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
 * listener, passing along the share values captured at construction.
 */
class WebDialogCompleteListener implements OnCompleteListener {
	final AccountManager accountManager;
	final String shareLink;
	final String sharePicture;
	final String shareName;
	final String shareDescription;
	final String shareCaption;
	final Session session;

	/**
	 * コンストラクタです。
	 */
	WebDialogCompleteListener(AccountManager accountManager, String shareLink, String sharePicture, String shareName, String shareDescription, String shareCaption, Session session) {
		this.accountManager = accountManager;
		this.shareLink = shareLink;
		this.sharePicture = sharePicture;
		this.shareName = shareName;
		this.shareDescription = shareDescription;
		this.shareCaption = shareCaption;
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
				accountManager.listener.onFacebookPostSucceeded(shareLink, sharePicture, shareName, shareDescription, shareCaption);
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			// 投稿をキャンセルしたとき
			if (accountManager.listener != null) {
				accountManager.listener.onFacebookPostCancelled(shareLink, sharePicture, shareName, shareDescription, shareCaption);
			}
		} else {
			// 投稿中にエラーがあったとき
			DebugLog.error("AccountManager", "Error!", error);
			// The same message goes both to the on-screen error and to onFacebookPostFailed.
			String message = ApplicationUtil.createExceptionErrorMessage(null, error);
			accountManager.showFacebookError(message);
			
			if (accountManager.listener != null) {
				accountManager.listener.onFacebookPostFailed(shareLink, sharePicture, shareName, shareDescription, shareCaption, message);
			}
		}
		// Runs after every outcome (success, cancel or error), so the session is always closed and
		// no active session remains once the dialog finishes.
		session.close();
		Session.setActiveSession(null);
	}

}
