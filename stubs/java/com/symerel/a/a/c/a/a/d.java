/* Stand-in for the outside OAuth 2.0 and channel-service client used for the hxbhzf account link, under the names the code uses; the service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.a.a;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

/** Authorization page URL. */
public class d {
	final c_2 flow;
	String redirectUri;

	d(c_2 flow) {
		this.flow = flow;
	}

	public d g(String redirectUri) {
		this.redirectUri = redirectUri;
		return this;
	}

	public String g() {
		try {
			StringBuilder scopes = new StringBuilder();
			for (String scope : flow.scopes) {
				scopes.append(scopes.length() > 0 ? " " : "").append(scope);
			}
			return "https://accounts.symerel.com/o/oauth2/auth?response_type=code&client_id=" + URLEncoder.encode(flow.clientId, "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8") + "&scope=" + URLEncoder.encode(scopes.toString(), "UTF-8")
					+ "&access_type=" + flow.accessType + "&approval_prompt=" + flow.approvalPrompt;
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
