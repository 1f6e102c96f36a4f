/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

/** Channel service. */
public class a_2 {
	final b_2 builder;

	a_2(b_2 builder) {
		this.builder = builder;
	}

	/** Channels. */
	public c i() {
		return new c(this);
	}

	/** Video categories. */
	public e j() {
		return new e(this);
	}

	/** Videos. */
	public g k() {
		return new g(this);
	}

	void checkCredential() throws java.io.IOException {
		String token = builder.credential == null ? null : builder.credential.a();
		if (token == null || token.length() <= 0) {
			throw new com.symerel.a.a.d.v(401, "Unauthorized");
		}
	}
}
