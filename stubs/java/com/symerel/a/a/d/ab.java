/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.d;

import java.io.InputStream;

/** Upload content: a type and a stream. */
public class ab {
	public final String type;
	public final InputStream stream;

	public ab(String type, InputStream stream) {
		this.type = type;
		this.stream = stream;
	}
}
