/*
 * Drives the purchase screen's WebView for PurchaseActivity, writing its loading and offline flags
 * and toggling its wait indicator as pages start, finish or fail. When a page finishes, it asks
 * the activity to evaluate a script that reads the install link's href. Any load or SSL error sets
 * the offline flag and has the activity show an error title built here. While that flag is set,
 * page start and finish events leave the indicator and loading flag alone. Navigation is
 * intercepted: mailto and tel links go to system intents, payment URLs start a purchase or a
 * restore, and links to other hosts open only after confirmation.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * Web表示の挙動を担当する付属クラス。
 * ページロードが終わった時や通信エラーの時などの処理を担当する。
 * ネイティブ側で処理する場合はそうなるようオーバーライドする。
 */
class PurchaseWebViewClient extends WebViewClient {
	/**
	 * このクラスを使う購入画面のActivity。
	 */
	final PurchaseActivity activity;


	/**
	 * The activity is kept for the client's lifetime, and every callback reads and writes its
	 * fields directly.
	 */
	public PurchaseWebViewClient(PurchaseActivity originActivity) {
		this.activity = originActivity;
	}


	@Override
	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.debug("PurchaseWebViewClient", "onPageStarted url:" + url);
		// This is skipped while offline, so an error screen shown by onReceivedError is not hidden
		// behind the web view or the indicator when a later page starts.
		if(!activity.connectionOffline) {
			activity.webWaitIndicatorContainer.setVisibility(View.VISIBLE);
			activity.showWebView();
			activity.webLoading = true;
		}
	}


	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog.debug("PurchaseWebViewClient", "onPageFinished url:" + url);
		if(!activity.connectionOffline) {
			activity.webWaitIndicatorContainer.setVisibility(View.INVISIBLE);
			activity.webLoading = false;

			// インストールリンクのhref属性を取得する
			activity.evaluateScript(1, "(function(){return document.getElementById(\"install_link\").getAttribute(\"href\");})()");
		}
	}


	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		DebugLog.error("PurchaseWebViewClient", String.format("onReceivedError errorCode:%d description:%s failingUrl:%s", errorCode, description, failingUrl));
		activity.webWaitIndicatorContainer.setVisibility(View.INVISIBLE);
		activity.webLoading = false;
		// Once set here, the start and finish callbacks ignore further pages until the flag is
		// cleared.
		activity.connectionOffline = true;

		String title = ApplicationUtil.getWebViewErrorString(errorCode);
		// The detail string has its ###DETAIL### placeholder replaced by the description and is
		// appended after the error-code title. A null or empty description leaves the title as it
		// is.
		if(description != null && description.length() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(title);
			buffer.append(activity.getString(R.string.browser_error_detail).replace("###DETAIL###", description));
			title = buffer.toString();
		}

		activity.showConnectionError(title);
	}


	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
		DebugLog.error("PurchaseWebViewClient", "onReceivedSslError error:" + error.getPrimaryError());
		activity.webWaitIndicatorContainer.setVisibility(View.INVISIBLE);
		activity.webLoading = false;
		activity.connectionOffline = true;

		// SSL errors take the same offline path as other errors, but the title is built only from
		// the SslError.
		String title = ApplicationUtil.getWebViewSslErrorString(error);

		activity.showConnectionError(title);
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView that the URL was handled here and must not be loaded.
		// False lets the WebView load it in place.
		boolean result = false;
		DebugLog.debug("PurchaseWebViewClient", "shouldOverrideUrlLoading url:" + url);

		// mailto:とかtel:は、webviewで読み込まれてもページを認識できないのでNativeのActivityで処理する。
		if(url.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			result = true;
			try {
				activity.startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				DebugLog.error("PurchaseWebViewClient", "Can't start SENDTO intent:" + url);
			}
		} else if(url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The dialer is opened rather than a call being placed. If no app can handle the
			// intent, this is only logged, and the URL still counts as handled.
			result = true;
			try {
				activity.startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				DebugLog.error("PurchaseWebViewClient", "Can't start SENDTO intent:" + url);
			}
		} else {
			try {
				final URI uri = new URI(url);
				if(activity.purchaseManager.isPaymentUrl(uri)){
					PaymentItem item = activity.purchaseManager.getPaymentItem(uri);
					// Restore is checked first. A payment URL that maps to NONE or DEFAULT starts
					// nothing but is still consumed.
					if(item == PaymentItem.RESTORE) {
						// 購入情報の復元
						activity.restorePurchases();
					} else {
						if (item != PaymentItem.NONE && item != PaymentItem.DEFAULT)
							activity.startPurchase(item);
					}

					result = true;
				} else {
					// サービスのホスト以外のURLは確認してから開く。
					// サービスのホストのURLはWebView内で読み込む。
					String host = uri.getHost();
					// Any host whose name ends with either service host name, such as a subdomain,
					// is loaded inside the WebView.
					if (!host.endsWith(ApplicationUtil.getServiceHostName()) &&
							!host.endsWith(ApplicationUtil.getServiceSslHostName())) {
						activity.openUrlWithConfirmation(url);
						result = true;
					}
				}
			} catch (URISyntaxException e) {
				// A malformed URL is only logged; result stays false, so the WebView tries to load
				// it itself.
				DebugLog.error("PurchaseWebViewClient", "Invalid URI.", e);
			}
		}
		return result;
	}

}
