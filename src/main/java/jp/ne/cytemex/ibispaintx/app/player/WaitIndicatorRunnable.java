/*
 * Shows or hides the player's wait indicator on the UI thread, locking screen rotation while it is
 * shown and restoring the canvas-based orientation once it is hidden.
 */
package jp.ne.cytemex.ibispaintx.app.player;

import android.view.View;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * VectorPlayerActivityの待ち時間表示を変更するためのRunnable
 */
class WaitIndicatorRunnable implements Runnable {
	/**
	 * アクティビティ
	 */
	final VectorPlayerActivity activity;

	/**
	 * 待ち時間表示設定
	 */
	final boolean visible;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param visible 待ち時間表示設定
	 */
	WaitIndicatorRunnable(VectorPlayerActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	/**
	 * 実行を行う。
	 */
	@Override
	public void run() {
		if(visible) {
			// 一時的にアクティビティの回転を固定する
			ApplicationUtil.fixActivityScreenOrientation(activity);
			activity.waitIndicatorContainer.setVisibility(View.VISIBLE);
			// bringToFront moves the container above its siblings, and the frame is then laid out
			// and redrawn so the new order appears.
			activity.waitIndicatorContainer.bringToFront();
			activity.frame.requestLayout();
			activity.frame.invalidate();
		} else {
			// アクティビティの回転固定を解除
			activity.updateScreenOrientation();
			// Hiding uses GONE, so the container takes no space while hidden.
			activity.waitIndicatorContainer.setVisibility(View.GONE);
		}
	}
}
