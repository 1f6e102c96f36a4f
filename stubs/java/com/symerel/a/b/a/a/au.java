/* Stand-in for the outside video-upload client used for the YouTube movie upload, under the names the code uses; the video service cannot be had. Only the members the app calls. */
package com.symerel.a.b.a.a;

/** Video status: privacy, embedding, licence and public statistics. */
public class au {
	public String privacyStatus;
	public Boolean embeddable;
	public String license;
	public Boolean publicStatsViewable;

	public au b(String privacyStatus) {
		this.privacyStatus = privacyStatus;
		return this;
	}

	public au a(Boolean embeddable) {
		this.embeddable = embeddable;
		return this;
	}

	public au a(String license) {
		this.license = license;
		return this;
	}

	public au b(Boolean publicStatsViewable) {
		this.publicStatsViewable = publicStatsViewable;
		return this;
	}
}
