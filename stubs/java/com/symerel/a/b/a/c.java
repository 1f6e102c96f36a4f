/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

/** Channels collection. */
public class c {
	final a_2 service;

	c(a_2 service) {
		this.service = service;
	}

	public d a(String part) {
		return new d(service, part);
	}
}
