/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

import com.symerel.a.a.a.a.p;
import com.symerel.a.a.a.a.u_2;

import java.io.IOException;
import java.util.UUID;

/** Exchanges an authorization code for tokens; the stand-in issues them itself. */
public class e {
	final String code;
	String redirectUri;

	e(String code) {
		this.code = code;
	}

	public e g(String redirectUri) {
		this.redirectUri = redirectUri;
		return this;
	}

	public h c() throws IOException {
		if (code == null || code.length() <= 0 || redirectUri == null) {
			throw new u_2(new p("invalid_request", "Missing code or redirect_uri."));
		}
		return new h(UUID.randomUUID().toString(), "Bearer", 3600L, UUID.randomUUID().toString(), null);
	}
}
