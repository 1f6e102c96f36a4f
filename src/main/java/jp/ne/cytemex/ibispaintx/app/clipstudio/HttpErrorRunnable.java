/*
 * Runnable posted by onUploadHttpError on the UI thread. It hides the progress panel and maps the
 * HTTP status to a message key for the connection error dialog, which offers Retry and Cancel.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

/**
 * @brief HTTP エラーを表示します。
 */
class HttpErrorRunnable implements Runnable{
	final ClipStudioActivity activity;
	final int code;

	HttpErrorRunnable(ClipStudioActivity activity, int code){
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void run() {
		this.activity.hideProgress();

		// Statuses not listed below, such as 404, keep this general message.
		String stringResourceKey = "ClipUpload_Other_Error";
		// エラーダイアログ表示
		switch (this.code) {
			case 400:	// クライアント側のエラー
				stringResourceKey = "ClipUpload_Client_Error";
				break;
			case 403:	// 権限なし
				stringResourceKey = "ClipUpload_Forbidden_Error";
				break;
			case 500:	// サーバサイドのエラー
				stringResourceKey = "ClipUpload_Server_Error";
				break;
			case 503:	// サービス利用不可能
				stringResourceKey = "ClipUpload_Unavailable_Error";
				break;
		}

		this.activity.showConnectionErrorDialog(stringResourceKey);
	}
}
