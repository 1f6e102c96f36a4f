/*
 * Keeps BrowserActivity's loading indicator, isLoading flag, stored URL and title, and buttons in
 * step with the WebView's page loads. It reports load and SSL errors through the activity's error
 * message. shouldOverrideUrlLoading decides where each link goes. Mail, phone and market links are
 * handed to other apps through intents, and so are hosts outside BrowserActivity.internalDomains.
 * The vector data download URL is passed to VectorFileDownloader, and media files go to a viewer
 * intent. All other links load in the WebView. Returning true from it means the WebView does not
 * load the URL itself.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLConnection;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

class BrowserWebViewClient extends WebViewClient {
	final BrowserActivity parent;

	public BrowserWebViewClient(BrowserActivity parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.debug("BrowserWebViewClient", "onPageStarted url:" + url);

		this.parent.loadingIndicator.setVisibility(View.VISIBLE);
		this.parent.isLoading = true;
		this.parent.updateButtons();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog.debug("BrowserWebViewClient", "onPageFinished url:" + url);

		this.parent.loadingIndicator.setVisibility(View.INVISIBLE);
		this.parent.isLoading = false;
		this.parent.currentUrl = url;
		// The title is read from the WebView because this callback only supplies the URL.
		this.parent.currentTitle = this.parent.webView.getTitle();
		this.parent.updateTitle();
		this.parent.updateButtons();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		DebugLog.error("BrowserWebViewClient", String.format("onReceivedError errorCode:%d description:%s failingUrl:%s",
				errorCode, description, failingUrl));

		// A failed load never reaches onPageFinished, so the loading state is cleared here.
		parent.loadingIndicator.setVisibility(View.INVISIBLE);
		parent.isLoading = false;
		parent.updateButtons();

		String errorMessage = ApplicationUtil.getWebViewErrorString(errorCode);
		// The detail line is appended only for a non-empty description, with ###DETAIL### in the
		// string resource replaced by that description.
		if (description != null && description.length() > 0) {
			StringBuffer buffer = new StringBuffer(errorMessage);
			buffer.append(parent.getString(R.string.browser_error_detail).replace("###DETAIL###", description));
			this.parent.showErrorMessage(buffer.toString());
		} else {
			this.parent.showErrorMessage(errorMessage);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The base WebViewClient cancels the load on an SSL error, so the indicator and loading
		// flag are reset here as well.
		super.onReceivedSslError(view, handler, error);
		DebugLog.error("BrowserWebViewClient", "onReceivedSslError error:" + error.getPrimaryError());

		parent.loadingIndicator.setVisibility(View.INVISIBLE);
		parent.isLoading = false;
		parent.updateButtons();

		this.parent.showErrorMessage(ApplicationUtil.getWebViewSslErrorString(error));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.debug("BrowserWebViewClient", "shouldOverrideUrlLoading url:" + url);
		if (url.startsWith("mailto:")) {
			// メールリンクはメーラーを呼び出す
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				parent.startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				DebugLog.error("BrowserWebViewClient", "Can't start SENDTO intent:" + url);
			}
			// True is returned even when no app handles the intent, so the link then only produces
			// a log entry and the WebView stays on the current page.
			return true;
		}
		else if (url.startsWith("tel:")) {
			// 電話リンクはダイアラーを呼び出す
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				parent.startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				DebugLog.error("BrowserWebViewClient", "Can't start DIAL intent:" + url);
			}
			return true;
		}
		else if (url.startsWith("market://")) {
			// マーケットリンクはマーケットアプリを起動させる
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				parent.startActivity(intent);
			} catch(ActivityNotFoundException ex) {
				DebugLog.error("BrowserWebViewClient", "Can't start MARKET intent:" + url);
			}
			return true;
		} else {
			// 自己のドメインならWebViewで表示し、外部ドメインなら通常のブラウザで表示する
			String domain = Uri.parse(url).getHost();
			boolean isExternal = true;
			if (domain != null) {
				for (String internalDomain : BrowserActivity.internalDomains) {
					if (domain.endsWith(internalDomain)) {
						isExternal = false;
						break;
					}
				}
			}
			if (isExternal) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					parent.startActivity(intent);
				} catch(ActivityNotFoundException ex) {
					DebugLog.error("BrowserWebViewClient", "Can't start BROWSER intent:" + url);
				}
				return true;
			}
			else if (url.startsWith(ApplicationUtil.getServiceUrl() + "downloadVectorData.jsp")) {
				DebugLog.info("BrowserWebViewClient", "Download vector data url:" + url);

				// データダウンロードを開始
				if (ApplicationUtil.isStorageWritable()) {
					// The download itself is handled by the shared VectorFileDownloader, and
					// updateDownloadState refreshes the activity's panel to match.
					VectorFileDownloader.getInstance().downloadVectorFile(url);
					parent.updateDownloadState();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setTitle(R.string.download_error_title);
					StringBuffer buffer = new StringBuffer();
					buffer.append(parent.getString(R.string.download_error_message));
					// The dialog adds the unwritable message when storage is still readable,
					// otherwise the unreadable message.
					if (ApplicationUtil.isStorageReadable()) {
						buffer.append(ApplicationUtil.getStorageUnwritableMessage());
					} else {
						buffer.append(ApplicationUtil.getStorageUnreadableMessage());
					}
					builder.setMessage(buffer);
					builder.setNeutralButton(R.string.ok, new DownloadErrorDialogListener(this));
					builder.show();
				}
				return true;
			}
			else {
				// ファイル拡張子チェック(動画・音声のみサポートする)
				String contentType = URLConnection.guessContentTypeFromName(url);
				DebugLog.debug("BrowserWebViewClient", "ContentType:" + contentType);
				if (contentType != null) {
					if (!contentType.startsWith("video") && !contentType.startsWith("audio")) {
						contentType = null;
					}
				} else {
					// m3u8 playlists are recognised separately, from the URL's extension, when no
					// type was guessed from the name.
					String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.getDefault());
					DebugLog.debug("BrowserWebViewClient", "Extension:" + extension);
					if (extension.equals("m3u8")) {
						contentType = "application/x-mpegurl";
					}
				}
				if (contentType != null) {
					// インテントで開く
					Uri data = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(data, contentType);
					try {
						parent.startActivity(intent);
						return true;
					} catch (ActivityNotFoundException ex) {
						// If no app can view the media, control falls through to return false, so
						// the WebView tries to load the URL itself.
						DebugLog.warn("BrowserWebViewClient", "Failed to view a url:" + url, ex);
					}
				}
				return false;
			}
		}
	}
}
