package jp.ne.cytemex.ibispaintx.app.player;

/**
 * VectorPlayerActivityのビュー上のインタラクション設定を行うためのRunnable
 */
class InteractionDisabledRunnable implements Runnable {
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
	InteractionDisabledRunnable(VectorPlayerActivity activity, boolean disabled) {
		this.activity = activity;
		this.disabled = disabled;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		// With disabled true, the view's enabled state is turned off.
		activity.glView.setEnabled(! disabled);
	}
}
