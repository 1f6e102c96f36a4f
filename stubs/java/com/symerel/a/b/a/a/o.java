/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Channel status: linked flag and privacy status. */
public class o {
	private final Boolean isLinked;
	private final String privacyStatus;

	public o(Boolean isLinked, String privacyStatus) {
		this.isLinked = isLinked;
		this.privacyStatus = privacyStatus;
	}

	public Boolean a() {
		return isLinked;
	}

	public String b() {
		return privacyStatus;
	}
}
