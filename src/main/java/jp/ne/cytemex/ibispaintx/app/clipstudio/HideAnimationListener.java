/*
 * Only the end of the closing animation does anything here; start and repeat are ignored, and the
 * hiding is handed to HideProgressRunnable, posted to the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.view.animation.Animation;

/**
 * @brief 進捗表示の閉じるアニメーションの終了後に進捗表示を非表示にします。
 */
class HideAnimationListener implements Animation.AnimationListener {
	final ClipStudioActivity activity;

	HideAnimationListener(ClipStudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.runOnUiThread(new HideProgressRunnable(this));
	}
}
