/*
 * Writes debug, info and error messages to the Android log only when test mode is on. Test mode is
 * decided once, when the single shared instance is created. It comes from a device-level flag
 * first and falls back to a boolean in the app manifest's meta-data.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * コンソールロガークラス
 * テストモードTrueの時のみ表示
 **/
class AdLogger {

    private static AdLogger instance = null;
    private boolean testMode = false;

    /**
     * Synchronized lazy singleton: the first caller's application context decides test mode for
     * the rest of the process, so later changes to the flag or the manifest are not picked up.
     */
    public static synchronized AdLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogger(context.getApplicationContext());
        }
        return instance;
    }

    private AdLogger(Context context) {
        // Flag 0 forces logging on, 1 forces it off, and any other value defers to the manifest.
        int deviceFlg = DeviceInfo.getTestModeFlag(context);
        if (deviceFlg == 0) {
            testMode = true;
        } else if (deviceFlg == 1) {
            testMode = false;
        } else {
            testMode = false;
            try {
                PackageManager manager = context.getPackageManager();
                // If the package lookup throws, testMode keeps the false set just above.
                ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo.metaData != null) {
                    testMode = appInfo.metaData.getBoolean("adfurikun_test", false);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void verbose(String tag, String message) {
        // 何も出力しない
    }

    public void debug(String tag, String message) {
        if (testMode) Log.d(tag, message);
    }

    public void info(String tag, String message) {
        if (testMode) Log.i(tag, message);
    }

    public void error(String tag, String message) {
        if (testMode) Log.e(tag, message);
    }

    public void logException(String tag, Exception e) {
        if (testMode) {
            // Some exceptions carry no message, so the exception's string form is used in its
            // place.
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            if (message != null) {
                Log.e(tag, message);
            } else {
                Log.e(tag, "Exception is no message!");
            }
        }
    }
}
