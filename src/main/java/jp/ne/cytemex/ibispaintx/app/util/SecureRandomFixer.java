package jp.ne.cytemex.ibispaintx.app.util;

/**
 * Fixes for the weak SecureRandom seeding of Android 4.3 and earlier. The app runs on later
 * systems only, where the platform's SecureRandom is sound, so there is nothing to apply.
 */
public final class SecureRandomFixer {
	private SecureRandomFixer() {
	}

	/**
	 * @throws SecurityException if a fix can't be installed
	 */
	public static void apply() {
	}
}
