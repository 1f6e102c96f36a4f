/*
 * Application subclass that keeps one static instance, reads version strings from the package
 * info, runs start-up work, and tracks activities through its own lifecycle callbacks. onCreate
 * sets the instance and registers the callbacks before initializeAppInfo runs, so getInstance and
 * getCurrentActivity work from then on. Created activities are pushed on a stack and removed when
 * destroyed. The resumed and webViewTimersPaused flags work together to pause WebView timers when
 * the app leaves the foreground and resume them when an activity starts again.
 */
package jp.ne.cytemex.ibispaintx.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import b.a.a.a.f;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.util.Stack;

import jp.ne.cytemex.ibispaintx.app.artlist.MyGalleryActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtShareManagerAdapter;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.SecureRandomFixer;
import jp.ne.paintx.app.R;

/**
 * IbisPaintアプリケーション
 */
public class IbisPaintApplication extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set in onCreate and cleared in onTerminate; null before the application has been created.
	 */
	private static IbisPaintApplication instance = null;

	public static IbisPaintApplication getInstance() {
		return instance;
	}

	private int versionMajor;
	private String versionName;
	private String fullVersion;

	/**
	 * Activities in creation order; an entry stays until its activity is destroyed, so the top is
	 * the most recently created live activity, not necessarily the visible one.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * True between an activity's onResume and onPause; onActivityStopped reads it to tell a switch
	 * between activities from the app going to the background.
	 */
	private boolean resumed = false;
	private boolean webViewTimersPaused = false;

	/**
	 * コンストラクタ
	 */
	public IbisPaintApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		registerActivityLifecycleCallbacks(this);
		// If the package info cannot be read, initializeAppInfo returns early, so the version
		// fields keep their defaults and every later start-up step in it is skipped.
		initializeAppInfo();

		DebugLog.debug("IbisPaintApplication", "JavaHeapTotaldSize=" + Runtime.getRuntime().totalMemory());
		DebugLog.debug("IbisPaintApplication", "JavaHeapFreeSize=" + Runtime.getRuntime().freeMemory());
		DebugLog.debug("IbisPaintApplication", "JavaHeapMaxSize=" + Runtime.getRuntime().maxMemory());
		DebugLog.debug("IbisPaintApplication", "NativeHeapAllocatedSize=" + Debug.getNativeHeapAllocatedSize());
		DebugLog.debug("IbisPaintApplication", "NativeHeapFreeSize=" + Debug.getNativeHeapFreeSize());
		DebugLog.debug("IbisPaintApplication", "NativeHeapMaxSize=" + Debug.getNativeHeapSize());
	}

	@Override
	public void onTerminate() {
		unregisterActivityLifecycleCallbacks(this);
		instance = null;
		super.onTerminate();
	}

	private void initializeAppInfo() {
		try {
            SecureRandomFixer.apply();
        } catch (SecurityException e) {
            DebugLog.error("IbisPaintApplication", "Failed to fix SecureRandom vulnerability", e);
        }
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.error("IbisPaintApplication", "Can't get this package information.", ex);
            return;
        }
        if (info != null) {
            versionMajor = info.versionCode / 10000;
            versionName = info.versionName;
            fullVersion = String.format("%d.%d.%d.%d",
                    info.versionCode / 10000 / 10000 % 100,
                    info.versionCode / 10000 / 100 % 100,
                    info.versionCode / 10000 % 100,
                    info.versionCode % 10000);
        }

		f.a(this, new Crashlytics(), new CrashlyticsNdk());
        CookieSyncManager.createInstance(getApplicationContext());
		setCrashlyticsUser();
		removeCreatedArtShareFiles();
		// Fix logs that failed to send earlier are sent again.
		VectorFileFixLogReporter.getInstance().sendStoredFixLogs();
	}

	private void setCrashlyticsUser() {
		// Crashlyticsのユーザーがデバイス識別用のIDになるようにセットする
		String uuid = SharedConfigurations.migrateConfigurations().getDeviceUUID();
		if (uuid != null && uuid.length() > 0) {
			Crashlytics.setUserIdentifier(uuid);
		}
	}

	public int getVersionMajor() {
		return versionMajor;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDisplayVersion() {
		// The prefix is a localized string resource; if versionName was never read, StringBuffer
		// appends the text "null".
		StringBuffer result = new StringBuffer();
		result.append(getString(R.string.app_version_prefix));
		result.append(versionName);

		return result.toString();
	}

	public String getFullVersion() {
		return fullVersion;
	}

	public Activity getCurrentActivity() {
		// Returns null when no activity is alive, for example before the first activity is
		// created.
		return activityStack.empty() ? null : activityStack.peek();
	}

	protected void removeCreatedArtShareFiles() {
		ArtShareManagerAdapter adapter = new ArtShareManagerAdapter();
		adapter.removeCreatedFile();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		activityStack.push(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// pauseTimers and resumeTimers act on all WebViews in the process, so a throwaway WebView
		// on this activity is enough; starting any activity resumes them once and clears the flag.
		if (webViewTimersPaused) {
			DebugLog.debug("IbisPaintApplication", "Invoke WebView.resumeTimers()");

			try {
				new WebView(activity).resumeTimers();
			} catch (Exception e) {
				DebugLog.warn("IbisPaintApplication",
						"onActivityStarted: Failed to invoke the method: WebView.resumeTimers()", e);
			}

			// Cleared even when resumeTimers threw, so a failure is not retried on the next start.
			webViewTimersPaused = false;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed = true;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumed = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// During a switch between activities the next one resumes before the previous one stops,
		// so resumed is true here and timers keep running; only when no activity resumed after the
		// last pause are the timers paused.
		if (!resumed) {
			if (!webViewTimersPaused) {
				DebugLog.debug("IbisPaintApplication", "Invoke WebView.pauseTimers()");

				try {
					new WebView(activity).pauseTimers();
				} catch (Exception e) {
					DebugLog.warn("IbisPaintApplication",
							"onActivityStopped: Failed to invoke the method: WebView.pauseTimers()", e);
				}

				// Set even if the call failed, so the next onActivityStarted still calls
				// resumeTimers.
				webViewTimersPaused = true;
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Stack.remove drops the first matching entry wherever it is, not just the top.
		activityStack.remove(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	public void refreshGalleryActivity() {
		// Iterates from the oldest activity; the class must match exactly, so subclasses are
		// skipped, and only the first match is marked for reload.
		for (Activity activity : activityStack) {
			if (activity.getClass() == MyGalleryActivity.class) {
				MyGalleryActivity galleryActivity = (MyGalleryActivity) activity;
				galleryActivity.setReloadPending(true);
				break;
			}
		}
	}
}
