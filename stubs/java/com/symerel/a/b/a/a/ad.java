/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Video category snippet. */
public class ad {
	private final String title;

	public ad(String title) {
		this.title = title;
	}

	public String a() {
		return title;
	}
}
