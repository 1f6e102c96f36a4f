/*
 * Takes the download progress container through its show animation: it becomes visible when the
 * animation starts, so it is drawn while it plays, and at the end ClearAnimationRunnable is posted
 * to the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.view.View;
import android.view.animation.Animation;

/**
 * @brief 進捗表示の表示アニメーションの開始時に表示し、終了後にアニメーションを解除します。
 */
class ShowAnimationListener implements Animation.AnimationListener {
	final ClipStudioActivity activity;

	ShowAnimationListener(ClipStudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.downloadProgressContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.runOnUiThread(new ClearAnimationRunnable(this));
	}
}
