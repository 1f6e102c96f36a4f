/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Channel: ID, snippet and status. */
public class b_2 {
	private final String id;
	private final l snippet;
	private final o status;

	public b_2(String id, l snippet, o status) {
		this.id = id;
		this.snippet = snippet;
		this.status = status;
	}

	public String a() {
		return id;
	}

	public l b() {
		return snippet;
	}

	public o c() {
		return status;
	}
}
