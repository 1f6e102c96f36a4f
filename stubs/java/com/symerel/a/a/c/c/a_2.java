/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.c;

import java.io.IOException;
import java.io.InputStream;

/** Media uploader: sends the content in chunks and tells its listener after each one. */
public class a_2 {
	private boolean direct = true;
	private int chunkSize = 10 * 1024 * 1024;
	private c_2 listener;
	private long uploaded;
	private b_2 state = b_2.NOT_STARTED;

	public a_2 a(boolean directUpload) {
		this.direct = directUpload;
		return this;
	}

	public a_2 a(int chunkSize) {
		this.chunkSize = chunkSize;
		return this;
	}

	public a_2 a(c_2 listener) {
		this.listener = listener;
		return this;
	}

	public long b() {
		return uploaded;
	}

	public b_2 c() {
		return state;
	}

	/** Reads the whole content; returns its byte count. */
	public long upload(InputStream content) throws IOException {
		byte[] buffer = new byte[direct ? 64 * 1024 : Math.max(chunkSize, 1)];
		try (InputStream in = content) {
			for (int read; (read = in.read(buffer)) > 0;) {
				uploaded += read;
				state = b_2.MEDIA_IN_PROGRESS;
				if (listener != null) {
					listener.progressChanged(this);
				}
			}
		}
		state = b_2.MEDIA_COMPLETE;
		if (listener != null) {
			listener.progressChanged(this);
		}
		return uploaded;
	}
}
