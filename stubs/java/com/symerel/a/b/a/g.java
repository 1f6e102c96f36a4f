/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

import com.symerel.a.a.d.ab;
import com.symerel.a.b.a.a.ac;

/** Videos collection. */
public class g {
	final a_2 service;

	g(a_2 service) {
		this.service = service;
	}

	public h a(String part, ac video, ab content) {
		return new h(service, video, content);
	}
}
