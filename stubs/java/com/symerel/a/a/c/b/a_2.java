/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.b;

import java.util.List;

/** Details of an error reply: message, code and errors. */
public class a_2 {
	private final int code;
	private final String message;
	private final List<b_2> errors;

	public a_2(int code, String message, List<b_2> errors) {
		this.code = code;
		this.message = message;
		this.errors = errors;
	}

	public String c() {
		return message;
	}

	public int b() {
		return code;
	}

	public List<b_2> a() {
		return errors;
	}
}
