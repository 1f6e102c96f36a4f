/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

import com.symerel.a.a.d.v;
import com.symerel.a.b.a.a.ad;
import com.symerel.a.b.a.a.ae;
import com.symerel.a.b.a.a.af;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Video category list request: the categories the stand-in service offers in every region. */
public class f {
	static final String[][] CATEGORIES = {{"1", "Film & Animation"}, {"22", "People & Blogs"}, {"24", "Entertainment"}, {"27", "Education"}};
	final a_2 service;
	String regionCode;

	f(a_2 service) {
		this.service = service;
	}

	public f a(String regionCode) {
		this.regionCode = regionCode;
		return this;
	}

	public af f() throws IOException {
		service.checkCredential();
		List<ae> items = new ArrayList<ae>();
		for (String[] category : CATEGORIES) {
			items.add(new ae(category[0], new ad(category[1])));
		}
		return new af(items);
	}
}
