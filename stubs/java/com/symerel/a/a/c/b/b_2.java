/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.b;

/** One error of an error reply: reason and location. */
public class b_2 {
	private final String reason;
	private final String location;

	public b_2(String reason, String location) {
		this.reason = reason;
		this.location = location;
	}

	public String b() {
		return reason;
	}

	public String a() {
		return location;
	}
}
