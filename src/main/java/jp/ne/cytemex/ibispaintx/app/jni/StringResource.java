package jp.ne.cytemex.ibispaintx.app.jni;

import android.content.Context;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;

/**
 * The application's text table: getText(key) returns the string resource named by the key.
 */
public final class StringResource {
	private static final StringResource instance = new StringResource();

	private StringResource() {
	}

	public static StringResource getInstance() {
		return instance;
	}

	/**
	 * The text of the string resource named key; the key itself when there is none.
	 */
	public String getText(String key) {
		Context context = IbisPaintApplication.getInstance();
		if (context == null || key == null) {
			return key;
		}
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}
}
