/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

import com.symerel.a.a.a.a.i;
import com.symerel.a.a.d.z;

/** Credential builder. */
public class g {
	public g b(z transport) {
		return this;
	}

	public g b(com.symerel.a.a.e.a.a_2 jsonFactory) {
		return this;
	}

	public g b(i clientAuthentication) {
		return this;
	}

	public g a(String clientId, String clientSecret) {
		return this;
	}

	public f a() {
		return new f();
	}
}
