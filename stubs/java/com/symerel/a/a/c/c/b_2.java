/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.a.c.c;

/** Upload state. */
public enum b_2 {
	NOT_STARTED, MEDIA_IN_PROGRESS, MEDIA_COMPLETE
}
