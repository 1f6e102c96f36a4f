package jp.ne.cytemex.ibispaintx.app.player;

/**
 * VectorPlayerActivityのプログレスバーの値を変更するためのRunnable
 */
class ProgressValueRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * プログレスバーの値
	 */
	final float progress;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param progress プログレスバーの値
	 */
	ProgressValueRunnable(VectorPlayerActivity activity, float progress) {
		this.activity = activity;
		this.progress = progress;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		// The value is scaled to 0..100 and truncated: 0.256 becomes 25. The bar clamps anything
		// beyond its max of 100.
		activity.progressBar.setProgress((int)(progress*100));
	}
}
