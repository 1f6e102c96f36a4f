package jp.ne.cytemex.ibispaintx.app.gcm;

/**
 * GCM 登録完了を通知するための Callback インターフェイスです。
 */
public interface RegisterCallback {

	//================================================================================
	// Public methods
	//================================================================================

	/**
	 * GCM 登録処理が開始されたときに呼び出されます。
	 */
	void onRegisterStart();

	/**
	 * GCM 登録が失敗した場合に呼び出されます。
	 */
	void onRegisterError(Throwable e);

	/**
	 * GCM 登録が成功した場合に呼び出されます。
	 */
	void onRegisterSuccess();

	/**
	 * GCM 登録処理がキャンセルされた場合に呼び出されます。
	 */
	void onRegisterAborted();
}
