/*
 * Posted by showUploadStoragePage half a second later on the main looper. It builds the normal
 * storage upload page from the "handle/box/code" path and loads it into the WebView.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class UploadPageLoader implements Runnable{
	final ClipStudioActivity activity;
	final String url;
	
	UploadPageLoader(ClipStudioActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		DebugLog.debug("ClipStudioActivity", "onAccessUploadPageURl start " );
		// An empty string comes back when the path has fewer than three tokens or the template
		// cannot be read.
		final String html = activity.buildUploadHtml(false, url);
		final String artThumbnailPath = "file://" + ApplicationUtil.getArtThumbnailFolderPath() + "/";
		// JavaScript is enabled before loading the generated page.
		activity.webView.getSettings().setJavaScriptEnabled(true);
		activity.webView.loadDataWithBaseURL(artThumbnailPath, html, "text/html", "UTF-8", null);
	}
}
