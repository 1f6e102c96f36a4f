/*
 * Opens a URL from the player in the app's BrowserActivity, wrapped as a Runnable so the activity
 * start can be posted to the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.player;

import android.content.Intent;

import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;

/**
 * VectorPlayerActivityのURL表示を実行させるためのRunnable
 */
class OpenUrlRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * URL
	 */
	final String url;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param url URL
	 */
	OpenUrlRunnable(VectorPlayerActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		Intent intent = new Intent(activity, BrowserActivity.class);
		// The address goes under the extra key "URL", which must match the key the browser
		// activity reads.
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}
}
