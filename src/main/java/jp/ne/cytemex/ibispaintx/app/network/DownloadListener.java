package jp.ne.cytemex.ibispaintx.app.network;

/**
 * 非同期でのダウンロードの結果通知リスナー
 */
public interface DownloadListener {
	/**
	 * ダウンロード開始
	 * @param taskId タスクID
	 */
	void onStart(int taskId);

	/**
	 * ダウンロード進捗状況の通知
	 * @param taskId タスクID
	 * @param recivedBytes 受信済のバイト数
	 * @param totalBytes 全バイト数（すべては受信していない場合は大きい値か0を返す）
	 */
	void onProgress(int taskId, long recivedBytes, long totalBytes);

	/**
	 * エラーを通知
	 * @param taskId タスクID
	 * @param reason ダウンロードエラーの理由
	 */
	void onError(int taskId, String reason);

	/**
	 * ダウンロードしたデータを通知
	 * @param taskId タスクID
	 * @param data ダウンロードしたメモリデータ
	 */
	void onDataComplete(int taskId, byte[] data);

	/**
	 * ダウンロードキャンセルを通知
	 * @param taskId タスクID
	 */
	void onCancel(int taskId);

	/**
	 * ダウンロード完了を通知
	 * @param taskId タスクID
	 * @param fileName ダウンロードしたファイル名
	 */
	void onComplete(int taskId, String fileName);

	/**
	 * 警告を通知
	 * @param taskId タスクID
	 * @param reason 警告の理由
	 */
	void onWarning(int taskId, String reason);
}
