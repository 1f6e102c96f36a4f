/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

import java.util.List;

/** Video snippet: title, description, category and tags. */
public class as {
	public String title;
	public String description;
	public String categoryId;
	public List<String> tags;

	public as c(String title) {
		this.title = title;
		return this;
	}

	public as b(String description) {
		this.description = description;
		return this;
	}

	public as a(String categoryId) {
		this.categoryId = categoryId;
		return this;
	}

	public as a(List<String> tags) {
		this.tags = tags;
		return this;
	}
}
