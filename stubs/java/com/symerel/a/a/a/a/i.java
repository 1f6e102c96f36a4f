/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.a.a;

/** Client authentication: client ID and secret. */
public class i {
	final String clientId;
	final String clientSecret;

	public i(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
}
