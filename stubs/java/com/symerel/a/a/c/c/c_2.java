/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.c;

/** Upload progress listener. */
public interface c_2 {
	void progressChanged(a_2 uploader);
}
