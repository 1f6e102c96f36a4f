/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

import java.util.List;

/** Channel list response. */
public class j {
	private final List<b_2> items;

	public j(List<b_2> items) {
		this.items = items;
	}

	public List<b_2> a() {
		return items;
	}
}
