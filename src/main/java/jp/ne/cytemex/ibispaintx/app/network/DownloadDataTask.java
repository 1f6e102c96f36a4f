/*
 * Downloads into memory instead of a file. onStart creates a byte buffer that writeData appends
 * each chunk to, so onStart must run before any write. On success the whole buffer is handed to
 * the listener as one array. On success, failure or cancel the buffer is closed and dropped.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

public class DownloadDataTask extends DownloadTask {
	/**
	 * ダウンロードしたデータを一時的に格納するストリーム
	 */
	private ByteArrayOutputStream buffer;

	/**
	 * コンストラクタ
	 * @param taskId ダウンロードのタスクID
	 * @param url ダウンロード先のURL
	 * @param listener ダウンロードしたデータの通知先
	 */
	public DownloadDataTask(int taskId, URI url, DownloadListener listener) {
		super("DownloadDataTask", taskId, url, listener);
		this.buffer = null;
	}

	/**
	 * ストリームを閉じる。
	 */
	private void closeStream() {
		if (this.buffer != null) {
			try {
				this.buffer.close();
			} catch (IOException ex) {
				DebugLog.warn("DownloadDataTask", "An exception occurred on closeStream()", ex);
			}
			// Closing a ByteArrayOutputStream has no effect, so clearing the reference is what
			// releases the buffered bytes.
			this.buffer = null;
		}
	}

	@Override
	protected void prepareOutput() {
	}

	@Override
	protected void writeData(byte[] data, int length) {
		this.buffer.write(data, 0, length);
	}

	@Override
	protected void onStart() {
		this.buffer = new ByteArrayOutputStream();
	}

	@Override
	protected void onSuccess() {
		// ダウンロード成功
		if (this.listener != null) {
			// toByteArray copies the buffer, so the listener's array stays valid after closeStream
			// drops the buffer.
			this.listener.onDataComplete(this.taskId, this.buffer.toByteArray());
		}
		closeStream();
	}

	@Override
	protected void onFailure() {
		closeStream();
	}

	@Override
	protected void onCancel() {
		closeStream();
	}
}
