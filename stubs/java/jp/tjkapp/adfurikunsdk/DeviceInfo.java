package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebSettings;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: facts about the device. */
class DeviceInfo {
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /** 0 forces the SDK's test log on, 1 forces it off; this device sets neither (-1). */
    static int getTestModeFlag(Context context) {
        return -1;
    }
}
