/*
 * Shows a server-hosted tutorial or greeting page in a WebView, or an error frame with a reload
 * button when the network is down. onCreate configures the WebView and attaches a
 * TutorialWebViewClient that is given this activity. It then loads the page and puts
 * VectorFileDownloader in silent mode, which onDestroy turns off again. The fields and the
 * showConnectionError and showWebView methods that are not private can be reached from outside
 * this class. Every lifecycle callback writes a Crashlytics log line.
 */
package jp.ne.cytemex.ibispaintx.app.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.paintx.app.R;

public class TutorialActivity extends Activity
{
	/////////////////////////////////////////////////////
	// 変数
	WebView webView = null;
	FrameLayout waitIndicatorContainer = null;
	private LinearLayout connectionErrorFrame = null;
	private TextView connectionErrorDescriptionTextView = null;
	private Button reloadButton = null;
	/**
	 * When true, finish stops any load in progress before closing the activity.
	 */
	boolean stopLoadingOnFinish = false;
	/**
	 * Set true when loadTutorialPage finds no connection, and false just before a load starts.
	 */
	boolean offline = false;


	/////////////////////////////////////////////////////
	// オーバーライド
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Crashlytics.log("TutorialActivity.onCreate");

		// 共通の初期化処理
		ApplicationUtil.onActivityCreate(this, savedInstanceState);

		// チュートリアル画面作成
		setContentView(R.layout.activity_tutorial);

		// WebView設定
		webView = (WebView) findViewById(R.id.tutorial_web_view);
		// The client must be attached here, before loadTutorialPage runs, so it sees the first
		// load.
		webView.setWebViewClient(new TutorialWebViewClient(this));
		WebSettings webSettings = webView.getSettings();
		// The tutorial pages need JavaScript, which is why onCreate suppresses the
		// SetJavaScriptEnabled lint warning.
		webSettings.setJavaScriptEnabled(true);
		// Passwords and form data typed into the page are not kept.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);
		waitIndicatorContainer = (FrameLayout) findViewById(R.id.tutorial_wait_indicator_container);

		// 接続エラーを表示するためのフレーム
		connectionErrorFrame = (LinearLayout) findViewById(R.id.tutorial_connection_error_frame);
		connectionErrorDescriptionTextView = (TextView) findViewById(R.id.tutorial_connection_error_description_text_view);
		reloadButton = (Button) findViewById(R.id.tutorial_reload_button);

		// チュートリアルの読み込み
		loadTutorialPage();

		// ダウンロード処理をサイレントモードにする
		VectorFileDownloader.getInstance().setSilentMode(true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Crashlytics.log("TutorialActivity.onStart");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Crashlytics.log("TutorialActivity.onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Crashlytics.log("TutorialActivity.onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Crashlytics.log("TutorialActivity.onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Crashlytics.log("TutorialActivity.onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Crashlytics.log("TutorialActivity.onDestroy");
		// Loading is stopped and the client detached before destroy, so no page callback reaches
		// the activity as it goes away.
		webView.stopLoading();
		webView.setWebViewClient(null);
		webView.destroy();
		VectorFileDownloader.getInstance().setSilentMode(false);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Crashlytics.log("TutorialActivity.onRestoreInstanceState");

		// 共通の復元処理
		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Crashlytics.log("TutorialActivity.onSaveInstanceState");

		// 共通の保存処理
		ApplicationUtil.onActivitySaveInstanceState(this, outState);
	}

	@Override
	public void onTrimMemory(final int level)
	{
		super.onTrimMemory(level);
		// UI非表示以上のレベルは記録しない
		if (level < TRIM_MEMORY_UI_HIDDEN)
		{
			Crashlytics.log("TutorialActivity.onTrimMemory: " + level);
		}
	}

	/////////////////////////////////////////////////////
	// private
	private void loadTutorialPage()
	{
		// When offline, the WebView is left untouched and only the error frame shows, so the
		// reload button is the only way to retry.
		if (!ApplicationUtil.isNetworkConnected())
		{
			offline = true;

			// 接続エラーの表示
			showConnectionError(getString(R.string.Browser_Error_Connection_Offline));
		}
		else
		{
			StringBuffer tutorialUrl = new StringBuffer(ApplicationUtil.getServiceUrl());
			// A missing extra defaults to true, so only an explicit false selects the greeting
			// page.
			if (getIntent().getBooleanExtra("IS_TUTORIAL_KEY", true) == false)
			{
				tutorialUrl.append("greeting/index.jsp");
			}
			else
			{
				final boolean isTabletUI = ApplicationUtil.isTabletUserInterface();
				if (isTabletUI)
				{
					tutorialUrl.append("tutorial/android_tablet.jsp");
				}
				else
				{
					tutorialUrl.append("tutorial/android_smartphone.jsp");
				}
			}
			// The language is URL-encoded in the service charset as the only query parameter. For
			// a language of en, the phone URL ends in tutorial/android_smartphone.jsp?lang=en.
			tutorialUrl.append("?lang=###LANG###".replace("###LANG###", StringUtil.encodeUrl(ApplicationUtil.getLanguage(), ApplicationUtil.getServiceCharacterSet()))); // 読み込むHTMLの言語を指定

			final Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			// Every tutorial request carries the app's custom header, whose name and value come
			// from ApplicationUtil.
			additionalHttpHeaders.put(ApplicationUtil.getHttpRequestCustomHeaderName(), ApplicationUtil.getHttpRequestCustomHeaderValue());

			offline = false;
			webView.loadUrl(tutorialUrl.toString(), additionalHttpHeaders);
		}
	}

	/////////////////////////////////////////////////////
	// public

	/**
	 * 戻るボタンが押されたときに呼ばれます。
	 *
	 * @param v
	 */
	public void onClickDoneButton(final View v)
	{
		finish();
	}

	/**
	 * 最新の情報に更新するボタンが押されたときに呼ばれます。
	 *
	 * @param v
	 */
	public void onClickReloadButton(final View v)
	{
		// Reacts only to the reload button itself; other views wired to this handler do nothing.
		if (reloadButton == v)
		{
			loadTutorialPage();
		}
	}

	/**
	 * Hides the WebView and shows the error frame with the given text; showWebView undoes this.
	 */
	final void showConnectionError(final String description)
	{
		// WebViewを隠し、接続エラーを表示する
		webView.setVisibility(View.GONE);
		connectionErrorFrame.setVisibility(View.VISIBLE);
		connectionErrorDescriptionTextView.setText(description);
	}

	final void showWebView()
	{
		// WebViewを表示し、接続エラーを非表示にする
		webView.setVisibility(View.VISIBLE);
		connectionErrorFrame.setVisibility(View.GONE);
	}

	////////////////////////////////////////////////////////////////////////////////
	// オーバーライド
	@Override
	public void finish()
	{
		// overridePendingTransition is called right after super.finish, as Android requires. This
		// makes the screen slide to the bottom on exit with no animation for the screen below.
		if (stopLoadingOnFinish)
		{
			webView.stopLoading();
		}
		super.finish();
		overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
	}

}
