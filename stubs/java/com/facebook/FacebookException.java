/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
