/*
 * Runnable that removes the finished slide-in animation from the upload progress panel, reaching
 * the activity through the ShowAnimationListener it was given.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

/**
 * @brief 表示アニメーション終了後にアニメーションを解除します。
 */
class ClearAnimationRunnable implements Runnable {
	final ShowAnimationListener listener;

	ClearAnimationRunnable(ShowAnimationListener listener){
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.activity.downloadProgressContainer.clearAnimation();
	}
}
