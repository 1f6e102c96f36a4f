/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

/** Token response. */
public class h {
	final String accessToken;
	final String tokenType;
	final Long expiresInSeconds;
	final String refreshToken;
	final String idToken;

	h(String accessToken, String tokenType, Long expiresInSeconds, String refreshToken, String idToken) {
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.expiresInSeconds = expiresInSeconds;
		this.refreshToken = refreshToken;
		this.idToken = idToken;
	}

	public String a() {
		return accessToken;
	}

	public String b() {
		return tokenType;
	}

	public Long c() {
		return expiresInSeconds;
	}

	public String f() {
		return refreshToken;
	}

	public String h() {
		return idToken;
	}
}
