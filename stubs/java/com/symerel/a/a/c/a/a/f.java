/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

import com.symerel.a.a.a.a.j;

/** Credential filled from a token response. */
public class f extends j {
	public f b(h tokenResponse) {
		this.accessToken = tokenResponse.a();
		this.refreshToken = tokenResponse.f();
		this.expirationTimeMilliseconds = tokenResponse.c() == null ? null : System.currentTimeMillis() + tokenResponse.c() * 1000L;
		return this;
	}

	public f c(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	public f d(long expiresInSeconds) {
		this.expirationTimeMilliseconds = System.currentTimeMillis() + expiresInSeconds * 1000L;
		return this;
	}

	public f c(long expirationTimeMilliseconds) {
		this.expirationTimeMilliseconds = expirationTimeMilliseconds;
		return this;
	}

	public f d(String refreshToken) {
		this.refreshToken = refreshToken;
		return this;
	}
}
