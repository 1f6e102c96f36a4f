/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.d;

import java.io.IOException;

/** HTTP response error: status code and message. */
public class v extends IOException {
	private final int statusCode;

	public v(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public final int b() {
		return statusCode;
	}

	public final String c() {
		return getMessage();
	}
}
