/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

/** Authorization flow. */
public class b_2 {
	final c_2 builder;

	b_2(c_2 builder) {
		this.builder = builder;
	}

	public d i() {
		return new d(builder);
	}

	public e a(String authorizationCode) {
		return new e(authorizationCode);
	}
}
