/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

import com.symerel.a.a.d.z;

import java.util.List;

/** Authorization flow builder. */
public class c_2 {
	final String clientId;
	final String clientSecret;
	final List<String> scopes;
	String accessType = "online";
	String approvalPrompt = "auto";

	public c_2(z transport, com.symerel.a.a.e.a.a_2 jsonFactory, String clientId, String clientSecret, List<String> scopes) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.scopes = scopes;
	}

	public c_2 f(String accessType) {
		this.accessType = accessType;
		return this;
	}

	public c_2 e(String approvalPrompt) {
		this.approvalPrompt = approvalPrompt;
		return this;
	}

	public b_2 a() {
		return new b_2(this);
	}
}
