/*
 * Streams a download to a file on disk, optionally through a temporary file that replaces the
 * destination only after success. prepareOutput turns a directory destination into a file path
 * using the inherited fileName, removes any old output file and opens a buffered stream. writeData
 * appends each chunk to that stream. onSuccess flushes and closes it, moves the temporary file
 * over the destination, checks the result exists and reports the final path to the listener.
 * onFailure and onCancel close the stream and delete the partial file.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;

public class DownloadFileTask extends DownloadTask {
	/**
	 * ダウンロードしたデータを一時的に格納するストリーム
	 */
	private BufferedOutputStream outputStream;
	/**
	 * 仮のダウンロードファイル名（ダウンロード完了後に正式なファイル名に変更する）
	 */
	private String tempFileName;
	/**
	 * ダウンロードファイルの正式なパス
	 */
	private String filePath;

	/**
	 * コンストラクタ
	 * @param taskId ダウンロードのタスクID
	 * @param url ダウンロード先のURL
	 * @param fileName 保存先のファイル名またはディレクトリ
	 * @param listener ダウンロードしたデータの通知先
	 */
	public DownloadFileTask(int taskId, URI url, String fileName, DownloadListener listener) {
		super("DownloadFileTask", taskId, url, listener);
		// The constructor's path may name a directory. setFileName or prepareOutput turns it into
		// a file path.
		this.filePath = fileName;
		this.tempFileName = null;
		this.outputStream = null;
	}

	/**
	 * 仮ファイル名を設定する
	 * @param	tempFileName	仮ファイル名
	 */
	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}

	/**
	 * 保存先ディレクトリの中のファイル名を指定する
	 * @param	fileName	ファイル名
	 */
	public void setFileName(String fileName) {
		// Each call appends to the current path. "/dl" with "a.ipv" gives "/dl/a.ipv", and a
		// second call with "b" would give "/dl/a.ipv/b".
		this.filePath = new File(this.filePath, fileName).getPath();
	}

	/**
	 * ストリームを閉じる。
	 */
	private void closeStream() {
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (IOException ex) {
				DebugLog.warn("DownloadFileTask", "An exception occurred on closeStream()", ex);
			}
			this.outputStream = null;
		}
	}

	@Override
	protected void prepareOutput() throws IOException {
		File destFile, tempFile;
		FileOutputStream fileStream;

		// ダウンロードファイルの準備
		if (this.fileName == null || this.fileName.length() <= 0) {
			throw new IllegalStateException("downloadFileName must not be a null.");
		}
		destFile = new File(this.filePath);
		// Only an existing directory is expanded. filePath "/dl" with fileName "x.dat" becomes
		// "/dl/x.dat", while a path that does not exist is used as the file path unchanged.
		if (destFile.isDirectory()) {
			// ダウンロードファイル名の修正
			StringBuffer fileNameBuffer = new StringBuffer(this.filePath).append(File.separatorChar).append(this.fileName);
			this.filePath = fileNameBuffer.toString();
			destFile = new File(this.filePath);
		}

		// 仮ファイル名が指定されていれば、そちらに出力する
		tempFile = null;
		if (this.tempFileName != null) {
			tempFile = new File(this.tempFileName);
			// A temporary directory is expanded the same way, with the same fileName appended.
			if (tempFile.isDirectory()) {
				// ダウンロードファイル名の修正
				StringBuffer fileNameBuffer = new StringBuffer(this.tempFileName).append(File.separatorChar).append(this.fileName);
				this.tempFileName = fileNameBuffer.toString();
				tempFile = new File(this.tempFileName);
			}
		}

		// ファイルを保存用ストリームを開く
		if (tempFile != null) {
			if (tempFile.exists() && !tempFile.delete()) {
				throw new IOException("Couldn't delete the old temporary file: " + this.tempFileName);
			}
			fileStream = new FileOutputStream(tempFile);
		} else {
			if (destFile.exists() && !destFile.delete()) {
				throw new IOException("Couldn't delete the old file: " + this.filePath);
			}
			fileStream = new FileOutputStream(destFile);
		}
		this.outputStream = new BufferedOutputStream(fileStream);
	}

	@Override
	protected void writeData(byte[] data, int length) throws IOException {
		// prepareOutput must run before any write, or this throws.
		if (this.outputStream == null) {
			throw new IllegalStateException("outputStream is not opened.");
		}
		this.outputStream.write(data, 0, length);
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onSuccess() throws IOException {
		// ダウンロード成功
		this.outputStream.flush();
		closeStream();

		// The old destination is deleted before the move. Any failure here throws, and the
		// listener is not called.
		if (this.tempFileName != null) {
			// 一時ファイルから正式ファイルに変更
			File tempFile = new File(this.tempFileName);
			File destFile = new File(this.filePath);
			if (!tempFile.exists()) {
				throw new FileNotFoundException("Temporary file doesn't exist: " + this.tempFileName);
			}
			if (destFile.exists()) {
				if (!destFile.delete()) {
					throw new IOException("Can't delete the old file: " + this.filePath);
				}
			}
			if (!FileUtil.moveFile(this.tempFileName, this.filePath)) {
				// ファイルの移動が失敗した
				throw new IOException("Can't move the file from: " + this.tempFileName + " to: " + this.filePath);
			}
		}
		// ダウンロードしたファイルが存在しているか確認
		if (!new File(this.filePath).exists()) {
			throw new FileNotFoundException("File doesn't exist: " + this.filePath);
		}
		if (this.listener != null) {
			// The listener gets the resolved path, which includes the appended fileName when the
			// destination was a directory.
			this.listener.onFileComplete(this.taskId, this.filePath);
		}
	}

	@Override
	protected void onFailure() {
		closeStream();
		deleteFailedFile();
	}

	@Override
	protected void onCancel() {
		closeStream();
		deleteFailedFile();
	}

	/**
	 * ダウンロード失敗したファイルを削除する
	 */
	private void deleteFailedFile() {
		// Only the file that was actually written is removed: the temporary file if one was set,
		// otherwise the destination. The isFile check leaves directories alone.
		if (this.tempFileName != null) {
			File tempFile = new File(this.tempFileName);
			if (tempFile.exists() && tempFile.isFile()) {
				if (!tempFile.delete()) {
					DebugLog.warn("DownloadFileTask", "Failed to delete the temporary file:" + this.tempFileName);
				}
			}
		} else if (this.filePath != null) {
			File destFile = new File(this.filePath);
			if (destFile.exists() && destFile.isFile()) {
				if (!destFile.delete()) {
					DebugLog.warn("DownloadFileTask", "Failed to delete the file: " + this.filePath);
				}
			}
		}
	}
}
