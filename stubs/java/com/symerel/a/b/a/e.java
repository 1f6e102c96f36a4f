/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

/** Video categories collection. */
public class e {
	final a_2 service;

	e(a_2 service) {
		this.service = service;
	}

	public f a(String part) {
		return new f(service);
	}
}
