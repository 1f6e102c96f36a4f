package jp.ne.cytemex.ibispaintx.app.account;

/**
 * 認証コールバックリスナ。
 */
public interface AuthCallback {
	/**
	 * エラー発生時に呼び出されます。
	 * @param errorMessage
	 */
	public void onError(String errorMessage);
	/**
	 * 認証が完了した場合に呼び出されます。
	 * @param channelTitle
	 * @param accessToken
	 * @param accessTokenExpireDate
	 * @param refreshToken
	 * @param idToken
	 */
	public void onSuccess(String channelTitle, String accessToken, long accessTokenExpireDate, String refreshToken, long idToken);
	/**
	 * 認証が開始された場合に呼び出されます。
	 */
	public void onStarted();
	/**
	 * 認証がキャンセルされた場合に呼び出されます。
	 */
	public void onCancelled();
}
