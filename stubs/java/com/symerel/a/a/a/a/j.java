/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.a.a;

/** Credential: access token, its expiry in epoch milliseconds, refresh token. */
public class j {
	protected String accessToken;
	protected Long expirationTimeMilliseconds;
	protected String refreshToken;

	public final String a() {
		return accessToken;
	}

	public final Long g() {
		return expirationTimeMilliseconds;
	}

	public final String f() {
		return refreshToken;
	}
}
