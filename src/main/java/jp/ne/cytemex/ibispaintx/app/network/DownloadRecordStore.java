package jp.ne.cytemex.ibispaintx.app.network;

/** ダウンロードレコードストアのインターフェース */
public interface DownloadRecordStore {
	/**
	 * ダウンロード完了状態を登録
	 * @param	url		URL
	 * @param	title	タイトル
	 */
	void save(String url, String title);

	/**
	 * ダウンロード状況を保存
	 * @param	url				URL
	 * @param	title			タイトル
	 * @param	receivedBytes	受信済のバイト数
	 * @param	totalBytes		総バイト数
	 */
	void saveWithProgress(String url, String title, long receivedBytes, long totalBytes);

	/**
	 * ダウンロードレコードが存在するか
	 * @param	url		確認対象のURL
	 * @param	title	タイトル
	 * @return	true:存在する	false:存在しない
	 */
	boolean hasEntry(String url, String title);

	/**
	 * ダウンロード完了したかチェック
	 * @param	url		ダウンロードしたURL
	 * @param	title	対象のタイトル
	 * @return	true:完了している false:完了していないか、レコードが無い場合
	 */
	boolean isComplete(String url, String title);

	/**
	 * ダウンロードレコードの削除
	 * @param	url 削除対象ダウンロードURL
	 */
	void delete(String url);

	/**
	 * ダウンロードレコードの存在をチェック
	 * @param	url		確認対象のURL
	 * @return	true:存在する	false:存在しない
	 */
	boolean exists2(String url);
}
