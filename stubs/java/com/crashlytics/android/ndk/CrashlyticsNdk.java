package com.crashlytics.android.ndk;

/**
 * Stand-in for the crash-reporting kit's native crash part: does nothing.
 */
public class CrashlyticsNdk {
}
