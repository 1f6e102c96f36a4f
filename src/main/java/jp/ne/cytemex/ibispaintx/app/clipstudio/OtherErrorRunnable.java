/*
 * Runnable posted by onUploadError on the UI thread. It hides the progress panel and shows the
 * connection error dialog with the general error message.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

/**
 * @brief その他のエラーを表示します。
 */
class OtherErrorRunnable implements Runnable{
	final ClipStudioActivity activity;

	OtherErrorRunnable(ClipStudioActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.hideProgress();
		this.activity.showConnectionErrorDialog("ClipUpload_Other_Error");
	}
}
