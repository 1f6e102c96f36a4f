/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Video: id, snippet and status. */
public class ac {
	private String id;
	public as snippet;
	public au status;

	public ac a(as snippet) {
		this.snippet = snippet;
		return this;
	}

	public ac a(au status) {
		this.status = status;
		return this;
	}

	public ac b(String id) {
		this.id = id;
		return this;
	}

	public String a() {
		return id;
	}
}
