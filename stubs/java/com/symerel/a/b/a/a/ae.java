/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Video category. */
public class ae {
	private final String id;
	private final ad snippet;

	public ae(String id, ad snippet) {
		this.id = id;
		this.snippet = snippet;
	}

	public String a() {
		return id;
	}

	public ad b() {
		return snippet;
	}
}
