/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.a.a;

/** Error details of a token response: error code and description. */
public class p {
	private final String error;
	private final String description;

	public p(String error, String description) {
		this.error = error;
		this.description = description;
	}

	public final String a() {
		return error;
	}

	public final String b() {
		return description;
	}
}
