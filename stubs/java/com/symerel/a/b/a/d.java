/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

import com.symerel.a.a.d.v;
import com.symerel.a.b.a.a.b_2;
import com.symerel.a.b.a.a.j;
import com.symerel.a.b.a.a.l;
import com.symerel.a.b.a.a.o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Channel list request. The stand-in account owns one linked, public channel, named after the
 * application that asks.
 */
public class d {
	final a_2 service;
	final String part;
	boolean mine;

	d(a_2 service, String part) {
		this.service = service;
		this.part = part;
	}

	public d a(boolean mine) {
		this.mine = mine;
		return this;
	}

	public j f() throws IOException {
		String token = service.builder.credential == null ? null : service.builder.credential.a();
		if (token == null || token.length() <= 0) {
			throw new v(401, "Unauthorized");
		}
		List<b_2> channels = new ArrayList<b_2>();
		if (mine) {
			channels.add(new b_2("UC" + Integer.toHexString(token.hashCode()), new l(service.builder.applicationName), new o(true, "public")));
		}
		return new j(channels);
	}
}
