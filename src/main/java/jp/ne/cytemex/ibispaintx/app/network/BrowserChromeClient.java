/*
 * Passes page title changes to the owning BrowserActivity, refreshing its stored URL and title,
 * then its title display and buttons.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class BrowserChromeClient extends WebChromeClient {
	final BrowserActivity parent;

	public BrowserChromeClient(BrowserActivity parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		DebugLog.debug("BrowserWebChromeClient", "onReceivedTitie title:" + title);
		// This callback carries no URL, so the current URL is read from the activity's WebView.
		this.parent.currentUrl = this.parent.webView.getUrl();
		this.parent.currentTitle = title;
		this.parent.updateTitle();
		this.parent.updateButtons();
	}
}
