/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.b;

import java.io.IOException;

/** An error reply of the service. */
public class c_2 extends IOException {
	private final a_2 details;

	public c_2(a_2 details) {
		super(details.c());
		this.details = details;
	}

	public a_2 a() {
		return details;
	}
}
