/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

import com.symerel.a.a.a.a.j;
import com.symerel.a.a.d.z;

/** Channel service builder. */
public class b_2 {
	final j credential;
	String applicationName;

	public b_2(z transport, com.symerel.a.a.e.a.a_2 jsonFactory, j credential) {
		this.credential = credential;
	}

	public b_2 i(String applicationName) {
		this.applicationName = applicationName;
		return this;
	}

	public a_2 a() {
		return new a_2(this);
	}
}
