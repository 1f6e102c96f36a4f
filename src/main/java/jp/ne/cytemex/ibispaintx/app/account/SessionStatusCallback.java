/*
 * Receives Facebook session state changes for the account manager. An opened session, or one whose
 * token was updated, leads to a profile fetch; a failed login closes the session, clears the
 * active session and the pending flag, then reports cancellation or failure.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class SessionStatusCallback implements StatusCallback {
	final AccountManager accountManager;

	/**
	 * コンストラクタです。
	 * @param accountManager
	 */
	SessionStatusCallback(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	/* (非 Javadoc)
	 * @see com.facebook.Session.StatusCallback#call(com.facebook.Session, com.facebook.SessionState, java.lang.Exception)
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Callbacks for a session that is no longer the active one are ignored entirely.
		if (session == Session.getActiveSession()) {
			// セッションに対する処理結果を受け取る
			if (exception != null) {
				DebugLog.debug("AccountManager", "login callback state:" + state, exception); // 一応出力するようにしておく
			} else {
				DebugLog.debug("AccountManager", "login callback state:" + state);
			}
			
			switch (state) {
			case OPENED:
				// ログインが確立されたとき
				accountManager.fetchFacebookProfile(session);
				break;
			case OPENED_TOKEN_UPDATED:
				// ログインが確立したとき
				accountManager.fetchFacebookProfile(session);
				break;
			case CLOSED_LOGIN_FAILED:
				// ログインが失敗したとき
				session.close();
				Session.setActiveSession(null);
				accountManager.facebookLoginPending = false;
				
				// Only a user cancellation skips the error dialog; any other exception, including
				// null, goes to showAuthenticationError before onFacebookLoginFailed.
				if (exception instanceof FacebookOperationCanceledException) {
					// リスナーに通知
					if (accountManager.listener != null) {
						accountManager.listener.onFacebookLoginCancelled();
					}
				} else {
					// 認証エラーをユーザーに通知
					accountManager.showAuthenticationError(exception);
					
					// リスナーに通知
					if (accountManager.listener != null) {
						accountManager.listener.onFacebookLoginFailed();
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
