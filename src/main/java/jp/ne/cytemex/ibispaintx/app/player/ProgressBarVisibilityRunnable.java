/*
 * Shows or hides the player's progress bar, run on the UI thread, switching only between VISIBLE
 * and INVISIBLE.
 */
package jp.ne.cytemex.ibispaintx.app.player;

import android.view.View;

/**
 * VectorPlayerActivityのプログレスバー表示を変更するためのRunnable
 */
class ProgressBarVisibilityRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * プログレスバー表示設定
	 */
	final boolean visible;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param visible プログレスバー表示設定
	 */
	ProgressBarVisibilityRunnable(VectorPlayerActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		if(visible) {
			activity.progressBar.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the hidden bar keeps its place in the layout.
			activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
