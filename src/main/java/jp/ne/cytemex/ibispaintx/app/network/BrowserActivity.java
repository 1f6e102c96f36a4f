/*
 * アプリ内ブラウザーの画面。Shows the in-app browser: it loads the URL from the launching intent and mirrors
 * the shared VectorFileDownloader's progress in a download panel. The screen registers as a
 * download listener in onCreate and unregisters in onDestroy. Downloader callbacks only record
 * values and post runnables with runOnUiThread, and those runnables change the panel, buttons and
 * count. The panel's shown flag, progress and status views are package fields so those runnables
 * and the animation listeners can reach them.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.paintx.app.R;

/**
 * アプリ内ブラウザー。
 * 起動元がExtra "URL" で渡したページを表示し、サービスのベクターファイルのダウンロード状況をパネルで表示する。
 */
public class BrowserActivity extends Activity implements VectorFileDownloadListener {
	/** WebView内で表示するドメイン(それ以外は外部アプリで開く) */
	static String[] internalDomains = new String[0];

	WebView webView;
	View loadingIndicator;
	boolean isLoading = false;
	String currentUrl;
	String currentTitle;

	View downloadPanel;
	TextView downloadStatusText;
	Button downloadCancelButton;
	boolean isDownloadPanelShown = false;
	int downloadProgress = 0;

	private TextView titleText;
	private TextView downloadCountText;
	private TextView downloadProgressText;
	private ProgressBar downloadProgressBar;
	private Button backButton;
	private Button forwardButton;
	private Button reloadButton;
	/** Bytes received by the running download; the downloaded file itself is gone once imported. */
	private long downloadedBytes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationUtil.onActivityCreate(this, savedInstanceState);
		setContentView(R.layout.activity_browser);
		// Set on each creation from the service host, replacing the empty default. The array is
		// static, so it is shared by every instance of this screen.
		internalDomains = new String[] { ApplicationUtil.getServiceHostName() };

		titleText = (TextView) findViewById(R.id.browser_title_text_view);
		loadingIndicator = findViewById(R.id.browser_loading_indicator);
		webView = (WebView) findViewById(R.id.browser_web_view);
		backButton = (Button) findViewById(R.id.browser_back_button);
		forwardButton = (Button) findViewById(R.id.browser_forward_button);
		reloadButton = (Button) findViewById(R.id.browser_reload_button);
		downloadPanel = findViewById(R.id.browser_download_panel);
		downloadStatusText = (TextView) findViewById(R.id.browser_download_status_text_view);
		downloadCountText = (TextView) findViewById(R.id.browser_download_count_text_view);
		downloadProgressText = (TextView) findViewById(R.id.browser_download_progress_text_view);
		downloadProgressBar = (ProgressBar) findViewById(R.id.browser_download_progress_bar);
		downloadCancelButton = (Button) findViewById(R.id.browser_download_cancel_button);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));

		// Registration pairs with removeListener in onDestroy. updateDownloadState then shows the
		// count of items the downloader had already queued.
		VectorFileDownloader.getInstance().addListener(this);
		updateDownloadState();

		currentUrl = getIntent().getStringExtra("URL");
		// Without the extra, nothing is loaded and updateTitle has only a null URL to show.
		if (currentUrl != null) {
			Map<String, String> headers = new HashMap<String, String>();
			// The custom header is added to this first request only.
			headers.put(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());
			webView.loadUrl(currentUrl, headers);
		}
		updateTitle();
		updateButtons();
	}

	@Override
	protected void onDestroy() {
		VectorFileDownloader.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ApplicationUtil.onActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
	}

	void updateTitle() {
		// An empty title counts as missing, so a page titled "" shows its URL instead.
		titleText.setText(currentTitle != null && currentTitle.length() > 0 ? currentTitle : currentUrl);
	}

	void updateButtons() {
		// Back and forward reflect the web view's history at the time of the call, so this must be
		// called again after navigation to stay current.
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
		reloadButton.setEnabled(!isLoading);
	}

	void showErrorMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is looked up in the string table by key. If no resource has that name, the key
		// itself is shown.
		builder.setTitle(StringResource.getInstance().getText("Error"));
		builder.setMessage(message);
		builder.setNeutralButton(R.string.ok, new DismissClickListener(this));
		builder.show();
	}

	/** 待ち件数を表示する */
	void updateDownloadState() {
		// The count includes the running download, because the downloader takes an item out of its
		// queue only on finish, failure or cancel.
		downloadCountText.setText(String.valueOf(VectorFileDownloader.getInstance().getPendingCount()));
	}

	void showDownloadPanel() {
		// The flag is set before the fade-in. A start event that arrives during the animation then
		// only resets the panel instead of starting it again.
		isDownloadPanelShown = true;
		downloadStatusText.setText(R.string.browser_download_status);
		updateProgress(this, 0L, 0L);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new ProgressAnimationListener(this));
		downloadPanel.startAnimation(animation);
	}

	void hideDownloadPanel() {
		// Cleared at once while the panel fades out over 300 ms. ProgressHideListener acts when
		// the fade ends.
		isDownloadPanelShown = false;
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new ProgressHideListener(this));
		downloadPanel.startAnimation(animation);
	}

	static void updateProgress(BrowserActivity activity, long received, long total) {
		// The percent is computed in long before the cast: 512 of 2048 bytes gives 51200 / 2048 =
		// 25. A zero total gives 0 instead of dividing by zero.
		activity.downloadProgress = total > 0 ? (int) (received * 100 / total) : 0;
		activity.downloadProgressBar.setProgress(activity.downloadProgress);
		activity.downloadProgressText.setText(received + "/" + total);
	}

	public void onClickBackButton(View v) {
		webView.goBack();
	}

	public void onClickForwardButton(View v) {
		webView.goForward();
	}

	public void onClickReloadButton(View v) {
		webView.reload();
	}

	public void onClickMenuButton(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] { getString(R.string.browser_open_external) }, new OpenUrlClickListener(this));
		builder.show();
	}

	public void onClickCloseButton(View v) {
		finish();
		// Must follow finish so the screen closes with the slide-to-bottom exit animation.
		overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
	}

	public void onClickDownloadCancelButton(View v) {
		// Only the running download is cancelled and queued items stay. The panel reacts when
		// onDownloadCancel arrives.
		VectorFileDownloader.getInstance().cancelCurrentDownload();
	}

	// VectorFileDownloadListener: false keeps this screen registered for the next download.
	@Override
	public void onDownloadStart(String url) {
		// Downloader callbacks can come off the UI thread, so view changes are posted to it.
		runOnUiThread(new DownloadStartRunnable(this));
	}

	@Override
	public void onDownloadFileNameDecided(String url, String title) {
	}

	@Override
	public void onDownloadProgress(String url, String title, long receivedBytes, long totalBytes) {
		// Kept because success reports only a file path, so the success handler passes this last
		// reported size to DownloadCompleteRunnable.
		downloadedBytes = receivedBytes;
		runOnUiThread(new ProgressUpdateRunnable(this, receivedBytes, totalBytes));
	}

	@Override
	public boolean onDownloadSuccess(String url, String filePath) {
		runOnUiThread(new DownloadCompleteRunnable(this, downloadedBytes));
		return false;
	}

	@Override
	public boolean onDownloadFailure(String url, String error) {
		// The error text is not used here. The downloader's own dialog shows it unless silent mode
		// is on.
		runOnUiThread(new DownloadFailureRunnable(this));
		return false;
	}

	@Override
	public boolean onDownloadCancel(String url) {
		runOnUiThread(new DownloadCancelRunnable(this));
		return false;
	}
}
