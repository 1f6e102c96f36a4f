package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit: records nothing and sends nothing.
 */
public class Crashlytics {
	public static void setUserIdentifier(String identifier) {
	}

	public static void log(String message) {
	}

	public static void logException(Throwable throwable) {
	}
}
