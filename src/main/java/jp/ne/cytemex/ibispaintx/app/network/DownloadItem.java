package jp.ne.cytemex.ibispaintx.app.network;

import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;

/** ダウンロード中のアイテム */
@lombok.Getter
@lombok.Setter
class DownloadItem {
	/** 親 */
	final VectorFileDownloader parent;

	/** タスクID */
	public int taskId;
	/** URL */
	public String url;
	/** ファイル名 */
	public String title;
	/** 受信済バイト数 */
	public long receivedBytes;
	/** 全バイト数 */
	public long totalBytes;
	/** カテゴリー */
	public ArtListViewMode category;

	/**
	 * 初期化
	 * @param parent 親
	 */
	public DownloadItem(VectorFileDownloader parent) {
		// A new item starts empty: task ID 0, no URL or title, zero byte counts, and the Collection
		// category.
		this.parent = parent;
		this.taskId = 0;
		this.url = null;
		this.title = null;
		this.receivedBytes = 0;
		this.totalBytes = 0;
		this.category = ArtListViewMode.Collection;
	}
}
