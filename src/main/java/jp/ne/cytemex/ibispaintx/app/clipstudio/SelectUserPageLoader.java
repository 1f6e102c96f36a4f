/*
 * Posted by showSelectUserPage half a second later on the main looper. It builds the upload page
 * in user-selection mode from the "handle/box/code" path and loads it into the WebView.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class SelectUserPageLoader implements Runnable{
	final ClipStudioActivity activity;
	final String url;
	
	SelectUserPageLoader(ClipStudioActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		DebugLog.debug("ClipStudioActivity", "onAccessSelectUserUrl start " );
		// If the path has fewer than three tokens or the template cannot be read, the HTML is
		// empty and a blank page loads.
		final String html = activity.buildUploadHtml(true, url);
		// The thumbnail folder is the base URL, so the page's relative image URL resolves to the
		// art's thumbnail file.
		final String artThumbnailPath = "file://" + ApplicationUtil.getArtThumbnailFolderPath() + "/";
		activity.webView.getSettings().setJavaScriptEnabled(true);
		activity.webView.loadDataWithBaseURL(artThumbnailPath, html, "text/html", "UTF-8", null);
	}
}
