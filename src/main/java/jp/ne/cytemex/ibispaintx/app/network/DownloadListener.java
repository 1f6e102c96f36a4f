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
	 * ダウンロードしたファイルを通知
	 * @param taskId タスクID
	 * @param filePath ダウンロードしたファイルのパス
	 */
	void onFileComplete(int taskId, String filePath);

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
	 * ダウンロードファイル名の決定を通知
	 * @param taskId タスクID
	 * @param fileName 決定したファイル名
	 */
	void onFileNameDecided(int taskId, String fileName);

	/**
	 * ダウンロード失敗を通知
	 * @param taskId タスクID
	 * @param reason ダウンロード失敗の理由
	 */
	void onFailure(int taskId, String reason);
}
