/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.b.a.a;

import com.symerel.a.a.d.z;

/** Provides the default HTTP transport. */
public class a_2 {
	private static final z TRANSPORT = new z();

	public static z a() {
		return TRANSPORT;
	}
}
