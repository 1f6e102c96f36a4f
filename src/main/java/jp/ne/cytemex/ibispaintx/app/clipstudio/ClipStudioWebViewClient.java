package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;

/**
 * @brief Web ビューを使った HTML 表示機能を拡張するためのクラスです。
 */
class ClipStudioWebViewClient extends WebViewClient {
	final ClipStudioActivity activity;


	/**
	 * @brief コンストラクタ
	 * 
	 * @param activity クリスタアップロード画面
	 */
	ClipStudioWebViewClient(ClipStudioActivity activity){
		super();
		this.activity = activity;
	}

	/**
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the app handled the URL itself; returning false lets the WebView
		// load it.
		boolean handled = true;
		// file: pages, such as the generated upload page based in the thumbnail folder, always
		// load in place.
		if(!url.startsWith("file:")){
			if(url == null || !url.startsWith("ibispaintclip://")){
				boolean contains = false;
				for(String allowScheme: ClipStudioActivity.ALLOWED_URL_PREFIXES){
					if(url.startsWith(allowScheme)){
						contains = true;
						break;
					}
				}
				// URLs outside the allowed prefixes go to an ACTION_VIEW intent and never load
				// here. If no app can open them, they are silently dropped.
				if(!contains){
					// この画面以外でのアクセス
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try{
						this.activity.startActivity(intent);
					}
					catch(ActivityNotFoundException e){
						// 対応するアプリがない場合は何もしない
					}
					handled = true;
				}
				else{
					handled = false;
				}
			}
			else{
				// ibispaintclip://upload.storage/[HandleName]/[boxName]/[fileCode]
				// ibispaintclip://show.upload.storage.page/[HandleName]/[boxName]/[fileCode]
				// ibispaintclip://error.code/[errorCode]/
				
				// スキーマを削り取る。
				final String pythonQueryString = url.substring("ibispaintclip://".length());

				// 様々な URL で呼ばれます
				if(pythonQueryString.startsWith("show.upload.storage.page/")){
					// アップロードページへの切り替え <- 連携動作が完了して戻ってきた場合
					this.activity.showUploadStoragePage(pythonQueryString.substring("show.upload.storage.page/".length()));
				}
				else if(pythonQueryString.startsWith("show.select.upload.user.page/")){
					// ユーザ変更（ログアウト→ログイン）をする場合
					this.activity.showSelectUserPage(pythonQueryString.substring("show.select.upload.user.page/".length()));
				}
				else if(pythonQueryString.startsWith("error.code/")){
					// エラーが発生した場合
					this.activity.handleErrorUrl(pythonQueryString.substring("error.code/".length()));
				}
				else if(pythonQueryString.startsWith("upload.storage/")){
					// アップロード開始の場合
					this.activity.startUpload(pythonQueryString.substring("upload.storage/".length()));
				}
				else{
					handled = false;
				}
			}
		}
		else{
			handled = false;
		}

		return handled;
	}
	
	/**
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Every branch shows the connection error dialog. Codes other than the timeout share the
		// client error text.
		if(errorCode == ERROR_TIMEOUT){
			// タイムアウトエラー
			this.activity.showConnectionErrorDialog("ClipUpload_Timeout_Error");
		}
		else if(errorCode == 400){
			// クライアントエラー
			this.activity.showConnectionErrorDialog("ClipUpload_Client_Error");
		}
		else{
			// その他エラー
			this.activity.showConnectionErrorDialog("ClipUpload_Client_Error");
		}

		// Setting loadFailed before loading about:blank stops the blank page's start and finish
		// events from replacing the reset title. about:blank is on the allowed list, so it loads
		// in place.
		this.activity.loadFailed = true;
		this.activity.titleTextView.setText(
				StringResource.getInstance().getText(
						"ClipUpload_Title"));
		this.activity.webView.loadUrl("about:blank");
	}
	
	/**
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The spinner is shown on every load, but the loading title is only set when no error has
		// occurred.
		if(!this.activity.loadFailed){
			final StringResource stringResource = StringResource.getInstance();
			final String title = stringResource.getText("ClipUpload_Loading_Title");
			this.activity.titleTextView.setText(title);
		}
		this.activity.waitIndicatorContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// Uses the page's own title and falls back to the screen title when the page has none.
		this.activity.waitIndicatorContainer.setVisibility(View.INVISIBLE);
		if(!this.activity.loadFailed){
			String title = this.activity.webView.getTitle();
			if(title == null || title.length() == 0){
				final StringResource stringResource = StringResource.getInstance();
				title = stringResource.getText("ClipUpload_Title");
			}
			this.activity.titleTextView.setText(title);
		}
	}
}
