/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.a.a;

import java.io.IOException;

/** Token response error. */
public class u_2 extends IOException {
	private final p details;

	public u_2(p details) {
		super(details.a() + ": " + details.b());
		this.details = details;
	}

	public final p a() {
		return details;
	}
}
