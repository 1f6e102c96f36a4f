package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Point;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;

/**
 * Brings an art information in line with what its vector file says.
 */
public class ArtInformationUpdater {
	/**
	 * Sets the art's canvas size to the one recorded in its vector file.
	 * @param vectorInfo The information read from the vector file (null does nothing).
	 * @param art The art information to update (null does nothing).
	 */
	public static void update(ArtVectorFileInformation vectorInfo, ArtInformation art) {
		if (vectorInfo == null || art == null) {
			return;
		}
		Point size = vectorInfo.getSize();
		if (size != null && size.x > 0 && size.y > 0) {
			art.setWidth(size.x);
			art.setHeight(size.y);
		}
	}
}
