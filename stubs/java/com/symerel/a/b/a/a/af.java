/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

import java.util.List;

/** Video category list reply. */
public class af {
	private final List<ae> items;

	public af(List<ae> items) {
		this.items = items;
	}

	public List<ae> a() {
		return items;
	}
}
