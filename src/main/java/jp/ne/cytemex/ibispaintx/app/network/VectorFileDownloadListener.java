package jp.ne.cytemex.ibispaintx.app.network;

/** ベクターファイルのダウンロードの通知リスナー */
public interface VectorFileDownloadListener {
	/**
	 * ダウンロードファイル名の決定を通知
	 * @param	url		URL
	 * @param	title	タイトル
	 */
	void onDownloadFileNameDecided(String url, String title);

	/**
	 * ダウンロード進捗状況を通知
	 * @param	url				URL
	 * @param	title			タイトル
	 * @param	receivedBytes	受信済のバイト数
	 * @param	totalBytes		総バイト数
	 */
	void onDownloadProgress(String url, String title, long receivedBytes, long totalBytes);

	/**
	 * ダウンロード成功を通知
	 * @param	url			ダウンロードしたURL
	 * @param	filePath	ダウンロードしたファイルのパス
	 * @return	true:リスナーの登録を解除する	false:登録したままにする
	 */
	boolean onDownloadSuccess(String url, String filePath);

	/**
	 * ダウンロード失敗を通知
	 * @param	url		ダウンロードに失敗したURL
	 * @param	error	エラーメッセージ
	 * @return	true:リスナーの登録を解除する	false:登録したままにする
	 */
	boolean onDownloadFailure(String url, String error);

	/**
	 * ダウンロード開始を通知
	 * @param	url ダウンロードを開始したURL
	 */
	void onDownloadStart(String url);

	/**
	 * ダウンロードキャンセルを通知
	 * @param	url		キャンセルされたURL
	 * @return	true:リスナーの登録を解除する	false:登録したままにする
	 */
	boolean onDownloadCancel(String url);
}
