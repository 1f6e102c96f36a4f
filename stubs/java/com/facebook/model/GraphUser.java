/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
