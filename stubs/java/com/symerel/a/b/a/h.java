/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a;

import com.symerel.a.a.c.b.a_2;
import com.symerel.a.a.c.b.b_2;
import com.symerel.a.a.c.b.c_2;
import com.symerel.a.a.d.ab;
import com.symerel.a.b.a.a.ac;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

/**
 * Video insert request: takes the video file and gives the video an id. A video without a title
 * or of an unknown category is refused as the service would.
 */
public class h {
	final com.symerel.a.b.a.a_2 service;
	final ac video;
	final ab content;
	final com.symerel.a.a.c.c.a_2 uploader = new com.symerel.a.a.c.c.a_2();

	h(com.symerel.a.b.a.a_2 service, ac video, ab content) {
		this.service = service;
		this.video = video;
		this.content = content;
	}

	public com.symerel.a.a.c.c.a_2 b() {
		return uploader;
	}

	public ac f() throws IOException {
		service.checkCredential();
		String title = video.snippet == null ? null : video.snippet.title;
		if (title == null || title.length() <= 0) {
			throw new c_2(new a_2(400, "Bad Request", Collections.singletonList(new b_2("invalidTitle", "video.snippet.title"))));
		}
		boolean knownCategory = false;
		for (String[] category : f.CATEGORIES) {
			knownCategory |= category[0].equals(video.snippet.categoryId);
		}
		if (!knownCategory) {
			throw new c_2(new a_2(400, "Bad Request", Collections.singletonList(new b_2("invalidCategoryId", "video.snippet.categoryId"))));
		}
		uploader.upload(content.stream);
		return video.b(UUID.randomUUID().toString().replace("-", "").substring(0, 11));
	}
}
