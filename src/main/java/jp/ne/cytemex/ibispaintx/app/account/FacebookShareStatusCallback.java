/*
 * Handles state changes of the Session that shareToFacebook opens from the stored token, keeping
 * the five share values it was built with. OPENED leads straight to the feed dialog.
 * OPENED_TOKEN_UPDATED first writes the new token and expiry into AccountManager and saves the
 * whole configuration, then shows the dialog. CLOSED_LOGIN_FAILED closes and deactivates the
 * session and reports a cancel or a failure to the listener. Package-private fields of
 * AccountManager are written directly.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import com.facebook.Session;
import com.facebook.SessionState;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Facebookのセッション共有モデルで利用するコールバック処理クラス.
 */
class FacebookShareStatusCallback implements Session.StatusCallback
{
	/**
	 * 親となるAccountManagerのインスタンス
	 */
	final AccountManager accountManager;
	
	/**
	 * シェア設定パラメータ
	 */
	final String shareLink;
	
	/**
	 * シェア設定パラメータ
	 */
	final String sharePicture;
	
	/**
	 * シェア設定パラメータ
	 */
	final String shareName;
	
	/**
	 * シェア設定パラメータ
	 */
	final String shareDescription;
	
	/**
	 * シェア設定パラメータ
	 */
	final String shareCaption;
	
	/**
	 * コンストラクタ
	 * @param accountManager AccountManager
	 * @param share_link シェア設定パラメータ
	 * @param share_picture シェア設定パラメータ
	 * @param share_name シェア設定パラメータ
	 * @param share_description シェア設定パラメータ
	 * @param share_caption シェア設定パラメータ
	 */
	FacebookShareStatusCallback(
			AccountManager accountManager,
			String share_link,
			String share_picture,
			String share_name,
			String share_description,
			String share_caption)
	{
		// The values are kept unchanged, null and empty included; showFeedDialog later skips the
		// empty ones.
		this.accountManager = accountManager;
		this.shareLink = share_link;
		this.sharePicture = share_picture;
		this.shareName = share_name;
		this.shareDescription = share_description;
		this.shareCaption = share_caption;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		// Parsed as (session == active) == false, so callbacks for a session that is no longer
		// active are ignored, for example after a later share or login made another Session
		// active.
		if(session == Session.getActiveSession() == false)
		{
			return;
		}

		if(exception != null)
		{
			DebugLog.debug("AccountManager", "share callback state:" + state, exception);
		}
		else
		{
			DebugLog.debug("AccountManager", "share callback state:" + state);
		}
		
		switch(state)
		{
			case OPENED:
				
				// ログイン済みであれば投稿画面(FeedDialog)表示に状態遷移する
				accountManager.showFeedDialog(session, this.shareLink, this.sharePicture, this.shareName, this.shareDescription, this.shareCaption);
				
				break;
				
			case OPENED_TOKEN_UPDATED:
				
				DebugLog.debug("AccountManager", "Facebook access token is updated.");
				// The token is masked in the log, and only the expiry is printed.
				DebugLog.debug("AccountManager", " AccessToken:***");
				if(session.getExpirationDate() != null)
				{
					DebugLog.debug("AccountManager", " ExpireDate:" + session.getExpirationDate().getTime());
				}
				
				// 更新されたAccessTokenの情報を保存する
				accountManager.facebookAccessToken = session.getAccessToken();
				if(session.getExpirationDate() != null)
				{
					accountManager.facebookExpireTime = session.getExpirationDate().getTime();
				}
				else
				{
					// No expiry becomes Long.MAX_VALUE, the same rule as onSuccess.
					accountManager.facebookExpireTime = Long.MAX_VALUE;
				}
				// saveConfiguration writes every account field, not just the Facebook ones.
				accountManager.saveConfiguration();
				
				// ログイン済みであれば投稿画面(FeedDialog)表示に状態遷移する
				accountManager.showFeedDialog(session, this.shareLink, this.sharePicture, this.shareName, this.shareDescription, this.shareCaption);
				
				break;
				
			case CLOSED_LOGIN_FAILED:

				// セッションを閉じる
				session.close();
				// Clearing the active session means handleActivityResult and saveSessionState no
				// longer reach it.
				Session.setActiveSession(null);
				
				// ログイン失敗時にユーザーキャンセルかどうかを判断する。
				// ユーザーキャンセル時にはエラーダイアログを表示しない
				if(exception instanceof com.facebook.FacebookOperationCanceledException)
				{
					// ログイン操作のユーザーキャンセルのため、キャンセルされたことを通知する
					if(accountManager.listener != null)
					{
						// A user cancel shows no error dialog; only the listener is told, with the
						// same five values.
						accountManager.listener.onFacebookPostCancelled(
								this.shareLink,
								this.sharePicture,
								this.shareName,
								this.shareDescription,
								this.shareCaption);
					}
					
					break;
				}
				
				// The error dialog and onFacebookPostFailed get the same message text.
				String errorMessage = ApplicationUtil.createExceptionErrorMessage(null, exception);
				accountManager.showFacebookError(errorMessage);
				
				if(accountManager.listener != null)
				{
					accountManager.listener.onFacebookPostFailed(
							this.shareLink,
							this.sharePicture,
							this.shareName,
							this.shareDescription,
							this.shareCaption,
							errorMessage);
				}
				
				break;
				
			// Other states, such as opening or closing, are ignored.
			default :
				
				break;
		}
	}
}
