/*
 * Hosts the OpenGL canvas view that plays back, or in restore mode restores, one saved art picked
 * by name from the gallery or collection list given in the launching Intent. onCreate checks the
 * Intent, finds the art in the shared configurations and sets up the canvas view in a fixed order,
 * ending with the listener. Lifecycle callbacks are forwarded to the canvas view, purchase helper
 * and ad banner, with a screen wake lock held from resume to pause. Canvas events arrive through
 * the listener methods, which post small Runnables to the UI thread that reach the package-visible
 * view fields.
 */
package jp.ne.cytemex.ibispaintx.app.player;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdPublisher;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListAction;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasGLView;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasMode;
import jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * ベクター画像のプレイヤーをホストするActivityを実装するクラス。
 */
public class VectorPlayerActivity extends Activity implements CanvasViewEventListener, PurchaseListener {
	/**
	 * アートリストの表示モードを受け渡すインテントのキー。データの型はint。
	 */
	public static final String INTENT_EXTRA_DATA_ART_LIST_TYPE = "ART_LIST_TYPE";

	/**
	 * アートの名前を受け渡すインテントのキー。データの型はString。
	 */
	public static final String INTENT_EXTRA_DATA_ART_NAME = "ART_NAME";

	/**
	 * キャンバスの幅を受け渡すインテントのキー。データの型はint。
	 */
	public static final String INTENT_EXTRA_DATA_CANVAS_WIDTH = "CANVAS_WIDTH";

	/**
	 * キャンバスの高さを受け渡すインテントのキー。データの型はint。
	 */
	public static final String INTENT_EXTRA_DATA_CANVAS_HEIGHT = "CANVAS_HEIGHT";

	/**
	 * レストアモードかどうかを表すフラグを受け渡すインテントのキー。データの型はboolean。
	 */
	public static final String INTENT_EXTRA_DATA_RESTORE_MODE = "RESTORE_MODE";

	/**
	 * レストアモードが終了したときの処理を受け渡すインテントのキー。データの型はint。
	 */
	public static final String INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB = "RESTORE_COMPLETE_JOB";

	/**
	 * 強制ムービーのタイプを受け渡すインテントのキー。データの型はint。
	 */
	public static final String INTENT_EXTRA_DATA_FORCE_MOVIE_TYPE = "FORCE_MOVIE_TYPE";

	/**
	 * 表示しているアートの情報
	 */
	private ArtInformation artInfo = null;

	/**
	 * 広告ビューを含むアクティビティのルートレイアウトビュー
	 */
	private LinearLayout wrapper = null;

	/**
	 * フレームレイアウト（内部OpenGL ESビューの親）
	 */
	FrameLayout frame = null;

	/**
	 * OpenGL ESによるベクター画像ビューア描画コンポーネント
	 */
	CanvasGLView glView = null;

	/**
	 * ベクター画像ビューアの待ち時間表示コンテナ
	 */
	LinearLayout waitIndicatorContainer = null;

	/**
	 * ベクター画像ビューアのプログレスバー
	 */
	ProgressBar progressBar = null;

	/**
	 * 広告バナーを表示するための自作ビュー
	 */
	private AdBannerHolderView advertisement = null;

	/**
	 * 購入管理ヘルパー
	 */
	private PurchaseManager purchaseHelper = new PurchaseManager(this);

	/**
	 * アートリストの表示モード
	 */
	private ArtListViewMode artListType = null;

	/**
	 * キャンバスの幅
	 */
	private int canvasWidth = 0;

	/**
	 * キャンバスの高さ
	 */
	private int canvasHeight = 0;

	/**
	 * レストアモードかどうか
	 */
	private boolean restoreMode = false;

	/**
	 * レストアモードが完了したときの処理
	 */
	private ArtListAction restoreJob = null;

	/**
	 * 画面の破棄を開始されたかどうか
	 */
	private boolean finishRequested = false;

	/**
	 * プレイヤー動作中のWakeLock
	 */
	private PowerManager.WakeLock wakeLock = null;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// File logging
		Crashlytics.log("VectorPlayerActivity.onCreate");

		// Application commons
		ApplicationUtil.onActivityCreate(this, savedInstanceState);

		// Setup window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Get parameters
		setContentView(R.layout.activity_vector_player);
		// Each extra has a sentinel for absence, -1 for the ints and false for the restore flag,
		// and the check below rejects any missing value.
		Intent intent = getIntent();
		int listType = intent.getIntExtra(INTENT_EXTRA_DATA_ART_LIST_TYPE, -1);
		if(listType != -1) {
			// An absent list type leaves artListType null, which the check below treats as missing
			// data.
			artListType = ArtListViewMode.fromOrdinal(listType);
		}
		String artName = intent.getStringExtra(INTENT_EXTRA_DATA_ART_NAME);
		canvasWidth = intent.getIntExtra(INTENT_EXTRA_DATA_CANVAS_WIDTH, -1);
		canvasHeight = intent.getIntExtra(INTENT_EXTRA_DATA_CANVAS_HEIGHT, -1);
		restoreMode = intent.getBooleanExtra(INTENT_EXTRA_DATA_RESTORE_MODE, false);
		if(restoreMode) {
			// The completion job is read only in restore mode; outside it restoreJob stays null
			// and is not required.
			int index = intent.getIntExtra(INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB, -1);
			if(index != -1) {
				restoreJob = ArtListAction.fromIndex(index);
			}
		}
		// An absent extra defaults to NoDesignated's value -1, which fromValue maps back to
		// NoDesignated; a value matching no mode makes fromValue return null.
		WindowMode movieType = WindowMode.fromValue(intent.getIntExtra(INTENT_EXTRA_DATA_FORCE_MOVIE_TYPE, WindowMode.NoDesignated.getValue()));
		// Example: RESTORE_MODE true without RESTORE_COMPLETE_JOB leaves restoreJob null, the
		// ternary yields true and the player finishes; with restore mode off the ternary yields
		// false and the job is not checked.
		if(
			artListType == null ||
			artName == null || artName.length() <= 0 ||
			canvasWidth == -1 ||
			canvasHeight == -1 ||
			(restoreMode ? restoreJob == null : false)
		) {
			DebugLog.info("VectorPlayer", "Intent does not contain needed data.");
			// finish() runs here while glView is still null, so the overridden finish() sets
			// RESULT_CANCELED; the return skips all view setup, which is why onDestroy and
			// updateAdvertisementVisibility test their fields for null.
			finish();
			return;
		}

		// Get art information
		if(artName != null && artName.length() > 0) {
			artInfo = findArtInfo(artName);
		}
		// A name that matches no entry in the selected list also closes the player.
		if(artInfo == null) {
			finish();
			return;
		}

		// In-App purchase initialization
		purchaseHelper.addListener(this);
		// loadPurchaseState runs before updateAdvertisementVisibility further down, which asks the
		// helper whether REMOVE_ADVERTISEMENTS is purchased.
		purchaseHelper.setUpBilling(savedInstanceState);
		purchaseHelper.loadPurchaseState();

		// Initialize view components
		wrapper = (LinearLayout)findViewById(R.id.vector_player_wrapper);
		frame = (FrameLayout)findViewById(R.id.vector_player_frame);
		glView = (CanvasGLView)findViewById(R.id.vector_player_gl_view);
		waitIndicatorContainer = (LinearLayout)findViewById(R.id.vector_player_wait_indocator_container);
		progressBar = (ProgressBar)findViewById(R.id.vector_player_wait_indicator_progress_bar);
		// The range is 0 to 100 because ProgressValueRunnable multiplies the canvas's float
		// progress by 100; the bar starts hidden until the canvas asks for it.
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setVisibility(View.INVISIBLE);
		advertisement = (AdBannerHolderView)findViewById(R.id.vector_player_advertisement);
		advertisement.setActivity(this);
		advertisement.createBanner(savedInstanceState);
		// With ad removal already purchased the banner is hidden from the start.
		updateAdvertisementVisibility();

		// Initialize screen orientation
		updateScreenOrientation();

		// キャンバスサイズに合わせて回転を決定（if width is narrow, compared with height,
		// set to portrait view mode as default）
		if (canvasWidth <= canvasHeight) {
			// Same width-versus-height rule as updateScreenOrientation, so the view's initial
			// orientation matches the one requested; a square canvas counts as portrait.
			glView.setCurrentScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
		} else {
			glView.setCurrentScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
		}

		// Create wake lock
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright during playback and
		// ON_AFTER_RELEASE lets it stay on briefly after release; the lock is acquired in onResume
		// and released in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VectorPlayer");

		// Initialize OpenGL ES view
		glView.create();
		// The view is created, then given window, art, mode, display size, draw scale, canvas size
		// and movie type; initializeCanvas comes only after every setting is in place.
		glView.setWindow(getWindow());
		// The last argument is true only when the art comes from MyGallery, false for Collection.
		glView.setArtInformation(
			artInfo,
			false,
			(short)0,
			artListType == ArtListViewMode.MyGallery
		);
		// Restore mode opens the canvas in CanvasMode.Restore; otherwise it plays the art with
		// CanvasMode.Play.
		if(restoreMode) {
			glView.setDisplayMode(CanvasMode.Restore);
		} else {
			glView.setDisplayMode(CanvasMode.Play);
		}

		// Initialize display size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// getSize gives the display size in pixels and density the pixels per dp, e.g. 2.0 on a
		// 320 dpi screen; both are passed to the view together.
		float displayScale = getResources().getDisplayMetrics().density;
		int width = size.x;
		int height = size.y;
		DebugLog.debug("VectorPlayer", "displayWidth=" + width + " displayHeight=" + height + " displayScale=" + displayScale);
		glView.setDisplaySize(width, height, displayScale);
		glView.setDrawScale(1.0f);

		// Initialize canvas size
		glView.setCanvasSize(canvasWidth, canvasHeight);

		// Initialize force movie type
		glView.setForceMovieType(movieType);

		// Initialize canvas
		glView.initializeCanvas();

		// Set handlers
		glView.setEventListener(this);
		// From here on the canvas view can call back into the CanvasViewEventListener methods
		// below.
		glView.setPurchaseManager(purchaseHelper);
		glView.setViewFrameLayout(frame);
	}

	/**
	 * キャンバスの縦横に合わせて画面の向きを設定する
	 */
	final void updateScreenOrientation() {
		// if width is narrow, compared with height, force set to portrait view mode
		if(canvasWidth <= canvasHeight) {
			// SENSOR_PORTRAIT still lets the sensor flip between normal and reverse portrait.
			// Example: 1200x1600 and 1000x1000 canvases give portrait, 1600x1200 gives landscape.
			// WaitIndicatorRunnable calls this again to undo its temporary rotation lock.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * 指定した名前に一致するアートの情報を設定から取り出す。
	 * @param artName アートの名前
	 * @return アートの情報
	 */
	private ArtInformation findArtInfo(String artName) {
		// The art lists are read from the shared configurations on each call.
		SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
		List<ArtInformation> list;
		// MyGallery searches the main art list and Collection the local list; any other mode, null
		// included, gives no result.
		if(artListType == ArtListViewMode.MyGallery) {
			list = configurations.getArtInfoArray();
		} else if(artListType == ArtListViewMode.Collection) {
			list = configurations.getLocalArtInfoArray();
		} else {
			return null;
		}
		ArtInformation result = null;
		// Linear search: the first entry whose name equals artName wins, and no match returns
		// null.
		for(ArtInformation art : list) {
			if(artName.equals(art.getArtName())) {
				result = art;
				break;
			}
		}
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// onStart, onResume, onPause and onStop use glView, purchaseHelper and advertisement
		// without null checks, relying on onCreate having run past its early returns.
		super.onStart();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onStart");

		// Resume glView
		glView.start();

		// Resume in-app purchase system
		purchaseHelper.onStartPurchase();

		// Resume advertisement
		advertisement.startBanner();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// onRestart comes before onStart when the activity returns from the stopped state, so this
		// glView.stop() is followed by glView.start() in the next onStart.
		super.onRestart();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onRestart");

		// Stop glView
		glView.stop();

		// Restart in-app purchase system
		purchaseHelper.onResumePurchase();

		// Restart advertisement
		advertisement.restartBanner();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// After the canvas, purchases and banner resume, updateAdvertisementVisibility reapplies
		// the banner state for the current purchases.
		super.onResume();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onResume");

		// Resume glView
		glView.resume();

		// Resume in-app purchase system
		purchaseHelper.refreshPurchases();

		// Resume advertisement
		advertisement.resumeBanner();
		updateAdvertisementVisibility();

		// Start wake lock
		if(wakeLock != null) {
			// Acquired here and released in onPause, so each acquire is paired with one release
			// and the lock is held only between resume and pause.
			wakeLock.acquire();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onPause");

		// Pause glView
		if(finishRequested) {
			// When the canvas has asked to close (finishRequested), finishPause is used instead of
			// pause; exactly one of the two runs per onPause.
			glView.finishPause();
		} else {
			glView.pause();
		}

		// Pause in-app purchase system
		purchaseHelper.onPausePurchase();

		// Pause advertisement
		advertisement.pauseBanner();

		// Stop wake lock
		if(wakeLock != null) {
			wakeLock.release();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// The view is released last, after the purchase system and the banner are stopped.
		super.onStop();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onStop");

		// Stop in-app purchase system
		purchaseHelper.onStopPurchase();

		// Stop advertisement
		advertisement.stopBanner();

		// Stop glView
		glView.release();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// onDestroy also follows an early finish() in onCreate, when advertisement and glView are
		// still null; hence the null checks below.
		super.onDestroy();

		// File logging
		Crashlytics.log("VectorPlayerActivity.onDestroy");

		// Destroy in-app purchase system
		purchaseHelper.disposeBilling();
		purchaseHelper.removeListener(this);

		// Destroy advertisement
		if(advertisement != null) {
			advertisement.destroyBanner();
			advertisement.setActivity(null);
		}

		// Destroy glView
		if(glView != null) {
			if(! finishRequested) {
				// 「戻る」による終了でない場合のみキャンバスの終了処理を行う
				glView.finalizeCanvas();
			}

			// After destroy, the window, purchase manager and frame references are cleared from
			// the view.
			glView.destroy();
			glView.setWindow(null);
			glView.setPurchaseManager(null);
			glView.setViewFrameLayout(null);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The purchase state written in onSaveInstanceState comes back here; setUpBilling in
		// onCreate receives the same Bundle.
		super.onRestoreInstanceState(savedInstanceState);

		// File logging
		Crashlytics.log("VectorPlayerActivity.onRestoreInstanceState");

		// Restore application commons
		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);

		// Restore in-app purchase system
		purchaseHelper.onCreateState(savedInstanceState);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// ApplicationUtil and the purchase helper both write into this one outState, which returns
		// in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);

		// File logging
		Crashlytics.log("VectorPlayerActivity.onSaveInstanceState");

		// Save application commons
		ApplicationUtil.onActivitySaveInstanceState(this, outState);

		// Save in-app purchase system
		purchaseHelper.onSaveState(outState);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 備考）「戻る」キーが押されたらキャンバスの終了を要求する
		if(! finishRequested) {
			// super.onBackPressed() is not called, so the key does not close the activity itself;
			// it only asks the canvas to terminate, and once finishRequested is set further
			// presses do nothing.
			glView.terminateCanvas(false);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// 戻りコードを設定
		if(glView != null && (! glView.isFailed())) {
			// Only an existing, non-failed canvas can report OK; the art name and, in restore
			// mode, the job's ordinal go back under the same keys the caller used to launch the
			// player.
			Intent data = new Intent();
			if(artInfo != null) {
				data.putExtra(
					INTENT_EXTRA_DATA_ART_NAME,
					artInfo.getArtName());
			}
			if(restoreMode && restoreJob != null) {
				data.putExtra(
					INTENT_EXTRA_DATA_RESTORE_COMPLETE_JOB,
					restoreJob.ordinal());
			}
			// getExtras() is null when nothing was put. Example: artInfo null with restore mode
			// off leaves data empty and gives RESULT_CANCELED; with an art name the result is
			// RESULT_OK.
			if(data.getExtras() != null) {
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		// 動作を停止する
		super.finish();

		// 終了時にアニメーションを設定する
		overridePendingTransition(
			R.anim.activity_no_animation,
			R.anim.activity_fade_out);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// CanvasGLView に通知する
		glView.updateConfiguration(newConfig);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase helper sees each result first; only results it does not handle (returns
		// false) reach the base class.
		if(! purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onTrimMemory(int)
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// File logging
		if(level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			// Only levels below TRIM_MEMORY_UI_HIDDEN are logged, that is the
			// TRIM_MEMORY_RUNNING_* levels; UI-hidden and background levels are not logged.
			Crashlytics.log("VectorPlayerActivity.onTrimMemory: " + level);
		}
	}

	/**
	 * 広告の購入状況に応じて広告ビューの表示・非表示を切り替える
	 */
	protected void updateAdvertisementVisibility() {
		// Does nothing until onCreate has set wrapper and advertisement. It runs from onCreate,
		// onResume and the purchase callbacks, so each branch relayouts only on an actual
		// visibility switch.
		if(wrapper != null && advertisement != null) {
			if(purchaseHelper.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
				// 広告非表示
				if(advertisement.getVisibility() != View.GONE) {
					advertisement.setVisibility(View.GONE);
					advertisement.setPublisher(AdPublisher.None);
					// A hidden banner gets publisher None and an advertisement height of 0, then
					// the wrapper is laid out and redrawn so the layout reflects the removed
					// banner.
					ApplicationUtil.setAdvertisementHeight(0);
					wrapper.requestLayout();
					wrapper.invalidate();
				}
			} else {
				// 広告初回表示
				if(advertisement.getVisibility() != View.VISIBLE) {
					advertisement.setVisibility(View.VISIBLE);
					ApplicationUtil.setDefaultAdvertisementHeight();
					wrapper.requestLayout();
					wrapper.invalidate();
				}
				// 広告の再開
				advertisement.setPublisher(AdBannerHolderView.getPrimaryPublisher());
				advertisement.resumeBanner();
			}
		}
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewBackButtonTapped(boolean)
	 */
	@Override
	public void onCanvasViewBackButtonTapped(boolean isEdited) {
		// finishRequested makes closing one-shot: a second tap posts nothing, and the flag also
		// switches onPause to finishPause, skips finalizeCanvas in onDestroy and stops
		// onBackPressed from asking again.
		if(! finishRequested) {
			finishRequested = true;

			// 画面を終了させる
			runOnUiThread(new FinishActivityRunnable(this));
		}
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewChangedWaitIndicatorVisible(boolean,double)
	 */
	@Override
	public void onCanvasViewChangedWaitIndicatorVisible(boolean visible, double seconds) {
		// Each callback that changes views goes through runOnUiThread, which runs the Runnable at
		// once on the UI thread and posts it otherwise; showing the wait indicator also locks
		// rotation.
		DebugLog.debug("VectorPlayer", "onCanvasViewChangedWaitIndicatorVisible:" + visible);

		// 待ち時間表示を表示・非表示する
		runOnUiThread(new WaitIndicatorRunnable(this, visible));
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewChangedProgressBarVisible(boolean)
	 */
	@Override
	public void onCanvasViewChangedProgressBarVisible(boolean visible) {
		DebugLog.debug("VectorPlayer", "onCanvasViewChangedProgressBarVisible:" + visible);

		// プログレスバーの表示・非表示を変更する
		runOnUiThread(new ProgressBarVisibilityRunnable(this, visible));
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewChangedProgressBarValue(float,boolean)
	 */
	@Override
	public void onCanvasViewChangedProgressBarValue(float value, boolean animation) {
		// The value is a fraction: ProgressValueRunnable multiplies it by 100 and truncates, e.g.
		// 0.755 gives 75 against the maximum of 100 set in onCreate.
		DebugLog.debug("VectorPlayer", "onCanvasViewChangedProgressBarValue:" + value + "," + animation);

		// プログレスバーの値を更新する
		runOnUiThread(new ProgressValueRunnable(this, value));
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewCalledPhotoImagePicker(float,float,float,float,int)
	 */
	@Override
	public void onCanvasViewCalledPhotoImagePicker(float x, float y, float width, float height, int layerId) {
		// 画像挿入は行わない
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedUserInteractionDisabled(boolean)
	 */
	@Override
	public void onCanvasViewNeedUserInteractionDisabled(boolean disabled) {
		// The flag is inverted inside the Runnable: disabled true calls glView.setEnabled(false).
		DebugLog.debug("VectorPlayer", "onCanvasViewNeedUserInteractionDisabled:" + disabled);

		// インタラクションの有効・無効を変更する
		runOnUiThread(new InteractionDisabledRunnable(this, disabled));
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedOpenUrl(java.lang.String)
	 */
	@Override
	public void onCanvasViewNeedOpenUrl(String url) {
		DebugLog.debug("VectorPlayer", "onCanvasViewNeedOpenUrl:" + url);

		// The URL opens in the app's BrowserActivity, started from the UI thread.
		runOnUiThread(new OpenUrlRunnable(this, url));
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedShowAd()
	 */
	@Override
	public void onCanvasViewNeedShowAd() {
		// プレイヤーでは広告の表示を行わないので何もしない
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedHideAd()
	 */
	@Override
	public void onCanvasViewNeedHideAd() {
		// プレイヤーでは広告の表示を行わないので何もしない
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedAdVisibleState()
	 */
	@Override
	public boolean onCanvasViewNeedAdVisibleState() {
		// プレイヤーでは広告の表示を行わないので何もしない
		return false;
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewNeedAdHeight()
	 */
	@Override
	public float onCanvasViewNeedAdHeight() {
		// プレイヤーでは広告の表示を行わないので何もしない
		return 0;
	}

	/**
	 * アート情報を保存する。
	 */
	@Override
	public void onCanvasViewSaveArtInfo(byte[] data) {
		// レストアモードの場合のみアート情報を更新する
		if(! restoreMode) {
			// don't update anything
			return;
		}

		DebugLog.debug("VectorPlayer", "onCanvasViewSaveArtInfo");
		// Only restore mode gets here; a null or empty buffer, or a missing artInfo, ends the call
		// without touching the configurations.
		if(data == null || data.length <= 0) {
			DebugLog.info("VectorPlayer", "artInfoData is empty.");
			return;
		}
		if(artInfo == null) {
			DebugLog.info("VectorPlayer", "artInformation is null.");
			return;
		}
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(new ByteArrayInputStream(data));
			// read() fills the fields of the current artInfo from the serialized bytes; an I/O
			// error is logged and the steps below still run.
			artInfo.read(stream);
		} catch(IOException exception) {
			DebugLog.error("VectorPlayer", "I/O error occurred.", exception);
		} finally {
			if(stream != null) {
				try {
					// Closed in finally whether or not read succeeded; a failing close is only
					// logged.
					stream.close();
				} catch(IOException exception) {
					DebugLog.warning("VectorPlayer", "close() failed", exception);
				}
			}
		}
		DebugLog.debug("VectorPlayer", artInfo.toString());
		// The main art list is loaded again, set back and saved, so the configurations are written
		// out after each restore-mode update.
		SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
		List<ArtInformation> artInfoArray = configurations.getArtInfoArray();
		configurations.setArtInfoArray(artInfoArray);
		configurations.save();
	}

	/* (非 Javadoc)
	 * @see jp.ne.cytemex.ibispaintx.app.canvas.CanvasViewEventListener#onCanvasViewThrowNativeException(long,java.lang.String,java.lang.String)
	 */
	@Override
	public void onCanvasViewThrowNativeException(long value, String file, String function) {
		NativeException exception;
		exception = new NativeException(
			value,
			file,
			function
		);
		// The native error code and location are wrapped in a NativeException and handed back to
		// the canvas view.
		glView.catchNativeException(exception);
	}

	@Override
	public void onPurchaseManagerFinishRestorePurchase() {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerFinishRestorePurchaseWithError(String message) {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerCancelRestorePurchase() {
		// 更新不要
	}

	/**
	 * Of the purchase callbacks, only success, already-purchased and restore of
	 * REMOVE_ADVERTISEMENTS change this screen, by rerunning updateAdvertisementVisibility; the
	 * rest leave it as is.
	 */
	@Override
	public void onPurchaseManagerSuccessPurchasePaymentItem(PaymentItem item) {
		// 追加購入状況の変化を反映する
		if(item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			updateAdvertisementVisibility();
		}
	}

	@Override
	public void onPurchaseManagerCancelPurchasePaymentItem(PaymentItem item) {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerFailPurchasePaymentItem(PaymentItem item, String message) {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(PaymentItem item) {
		// 追加購入状況の変化を反映する
		if(item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			updateAdvertisementVisibility();
		}
	}

	@Override
	public void onPurchaseManagerFinishPurchase() {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerRestorePaymentItem(PaymentItem item) {
		// 追加購入状況の変化を反映する
		if(item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			updateAdvertisementVisibility();
		}
	}

	@Override
	public void onPurchaseManagerSuccessGetPaymentItemInformation(PaymentItem item, String itemId, String title, String description, String price) {
		// 更新不要
	}

	@Override
	public void onPurchaseManagerFailGetPaymentItemInformation(PaymentItem item, String message) {
		// 更新不要
	}
}
