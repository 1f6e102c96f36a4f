/*
 * Passes the login dialog's web view callbacks on to the dialog's listener and drives its wait
 * indicator. A page start shows the indicator and a page finish hides it. Errors and SSL errors
 * are logged and passed on with readable details. Navigation is split three ways: mail links and
 * phone links go to external apps, and every other URL is left to the listener to allow or block.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Forwards web view events of the login dialog to its listener.
 */
class LoginWebViewClient extends WebViewClient {
	final WebViewLoginDialog dialog;
	
	public LoginWebViewClient(WebViewLoginDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		DebugLog.debug("WebViewLoginDialog", "onPageStarted url:" + url);
		// Shown on every page start and hidden again in onPageFinished, so it follows the current
		// load.
		dialog.waitIndicatorContainer.setVisibility(View.VISIBLE);
		if (dialog.listener != null) {
			dialog.listener.onLoginPageStarted(url);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		DebugLog.debug("WebViewLoginDialog", "onPageFinished url:" + url);
		dialog.waitIndicatorContainer.setVisibility(View.GONE);
		if (dialog.listener != null) {
			dialog.listener.onLoginPageFinished(url);
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		DebugLog.error("WebViewLoginDialog",
				String.format("onReceivedError errorCode:%d description:%s failingUrl:%s",
						errorCode, description, failingUrl));
		if (dialog.listener != null) {
			dialog.listener.onLoginPageError(errorCode, description, failingUrl);
		}
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The base handler cancels the load, so the page does not continue after an SSL error; the
		// listener is only told about it.
		super.onReceivedSslError(view, handler, error);
		
		DebugLog.error("WebViewLoginDialog", "onReceivedSslError error:" + error.getPrimaryError());
		if (dialog.listener != null) {
			String message = ApplicationUtil.getWebViewSslErrorString(error);
			dialog.listener.onLoginSslError(message, error.getUrl());
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the web view from loading the URL; the mail and phone branches keep
		// true even when no app can take the intent.
		boolean override = true;
		
		DebugLog.debug("WebViewLoginDialog", "shouldOverrideUrlLoading url:" + url);
		if (url.startsWith("mailto:")) {
			// Open mail links in an external app
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			// The new-task flag lets the activity start from a context that is not itself an
			// activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				dialog.getContext().startActivity(i);
			} catch (ActivityNotFoundException e) {
				DebugLog.error("WebViewLoginDialog", "Can't start SENDTO intent:" + url);
			}
		} else if (url.startsWith("tel:")) {
			// Open phone links in the dialer
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				dialog.getContext().startActivity(i);
			} catch (ActivityNotFoundException e) {
				DebugLog.error("WebViewLoginDialog", "Can't start SENDTO intent:" + url);
			}
		} else {
			if (dialog.listener != null) {
				// Inverted because the listener answers whether to load: for example,
				// shouldLoadUrl returning false gives true, so the page is not opened. Without a
				// listener, every URL loads.
				override = !dialog.listener.shouldLoadUrl(url);
			} else {
				override = false;
			}
		}
		return override;
	}
}
