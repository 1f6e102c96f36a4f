/*
 * Drives the tutorial activity's wait indicator and connection-error display from WebView page
 * events. It shares the activity's offline and stopLoadingOnFinish flags. Page start shows the
 * indicator only while the page is not offline. Page finish hides it. An error hides it, sets both
 * flags to true, and shows an error message built from the error code or the SSL error.
 */
package jp.ne.cytemex.ibispaintx.app.tutorial;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * チュートリアル画面のWeb表示の挙動を担当する付属クラス。
 * ページロード中の待機表示と、通信エラーの表示を担当する。
 */
class TutorialWebViewClient extends WebViewClient {
	final TutorialActivity activity;

	TutorialWebViewClient(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.debug("TutorialWebViewClient", "onPageStarted url:" + url);
		// After an error has set offline, later page starts leave the indicator hidden, so the
		// error message stays in view.
		if (!activity.offline) {
			activity.waitIndicatorContainer.setVisibility(View.VISIBLE);
			activity.showWebView();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog.debug("TutorialWebViewClient", "onPageFinished url:" + url);
		// Hidden on every finish, including the finish that follows a failed load.
		activity.waitIndicatorContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		DebugLog.error("TutorialWebViewClient", "onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
		activity.waitIndicatorContainer.setVisibility(View.INVISIBLE);
		activity.offline = true;
		activity.stopLoadingOnFinish = true;

		String title = ApplicationUtil.getWebViewErrorString(errorCode);
		if (description != null && description.length() > 0) {
			// The detail text replaces the ###DETAIL### placeholder and is appended to the code
			// message; an empty description adds nothing.
			title += activity.getString(R.string.browser_error_detail).replace("###DETAIL###", description);
		}
		activity.showConnectionError(title);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The base WebViewClient cancels the request here, so the page never loads past a
		// certificate error.
		super.onReceivedSslError(view, handler, error);
		DebugLog.error("TutorialWebViewClient", "onReceivedSslError error:" + error.getPrimaryError());
		activity.waitIndicatorContainer.setVisibility(View.INVISIBLE);
		activity.offline = true;
		activity.stopLoadingOnFinish = true;
		activity.showConnectionError(ApplicationUtil.getWebViewSslErrorString(error));
	}
}
