package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * デバイストークンの登録処理リスナー。
 */
public interface RegisterDeviceTokenListener {
	/**
	 * 処理開始。
	 */
	void onStart();
	/**
	 * 処理成功。
	 */
	void onSuccess();
	/**
	 * 処理中断。
	 */
	void onCancel();
	/**
	 * 処理エラー。
	 * @param errorMessage エラーメッセージ。
	 */
	void onError(String errorMessage);
}
