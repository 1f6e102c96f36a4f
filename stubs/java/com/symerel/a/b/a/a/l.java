/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Channel snippet: title. */
public class l {
	private final String title;

	public l(String title) {
		this.title = title;
	}

	public String a() {
		return title;
	}
}
