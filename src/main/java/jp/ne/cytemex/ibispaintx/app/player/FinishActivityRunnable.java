/*
 * Closes the given player activity with finish(); onCanvasViewBackButtonTapped posts it to the UI
 * thread through runOnUiThread.
 */
package jp.ne.cytemex.ibispaintx.app.player;

/**
 * VectorPlayerActivityを終了させるためのRunnable
 */
class FinishActivityRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 */
	FinishActivityRunnable(VectorPlayerActivity activity) {
		this.activity = activity;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		activity.finish();
	}
}
