/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {
	final String token;
	final Date expires;

	private AccessToken(String token, Date expires) {
		this.token = token;
		this.expires = expires;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime);
	}
}
