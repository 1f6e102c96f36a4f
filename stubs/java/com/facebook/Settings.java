/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			loggingBehaviors.add(behavior);
		}
	}
}
