/*
 * Runnable posted by onUploadProgress on the UI thread. It draws the "uploaded/total" size text
 * and the bar's percentage, records that percentage for the next rise check, and disables cancel
 * once every byte has been sent.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import jp.ne.cytemex.ibispaintx.app.util.FileUtil;

/**
 * @brief アップロード進捗を更新するクラスです。
 */
class ProgressUpdateRunnable implements Runnable {
	final ClipStudioActivity activity;
	final long uploaded;
	final long total;

	ProgressUpdateRunnable(ClipStudioActivity activity, long uploaded, long total){
		this.activity = activity;
		this.uploaded = uploaded;
		this.total = total;
	}

	@Override
	public void run() {
		final StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(FileUtil.getFileSizeString(this.uploaded)).append("/")
		.append(FileUtil.getFileSizeString(this.total));

		this.activity.downloadProgressTextView.setText(stringBuffer.toString());

		// バイト数の計算によるアップロード進捗
		this.activity.progressPercent = (int)((this.uploaded * 100) / this.total);
		this.activity.downloadProgressBar.setProgress(this.activity.progressPercent);

		// The cancel button is turned off once every byte has been sent.
		if(this.uploaded >= this.total){
			this.activity.downloadCancelButton.setEnabled(false);
		}
	}
}
