package jp.ne.cytemex.ibispaintx.app.player;

/**
 * VectorPlayerActivityのビュー上のインタラクション設定を行うためのRunnable
 */
class InteractionEnabledRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * インタラクション設定
	 */
	final boolean disabled;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param disabled インタラクション設定
	 */
	InteractionEnabledRunnable(VectorPlayerActivity activity, boolean disabled) {
		this.activity = activity;
		this.disabled = disabled;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		// The flag is inverted: disabled true turns the view's enabled state off.
		activity.glView.setEnabled(! disabled);
	}
}
