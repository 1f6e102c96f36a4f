/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

public final class FacebookRequestError {
	private final FacebookException exception;

	FacebookRequestError(FacebookException exception) {
		this.exception = exception;
	}

	public FacebookException getException() {
		return exception;
	}
}
