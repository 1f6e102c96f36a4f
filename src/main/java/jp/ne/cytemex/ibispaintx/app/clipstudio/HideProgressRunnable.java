/*
 * Runs after the panel's slide-out animation ends. It makes the panel invisible first and then
 * clears the animation that was holding it offscreen.
 */
package jp.ne.cytemex.ibispaintx.app.clipstudio;

import android.view.View;

/**
 * @brief 閉じるアニメーション終了後に進捗表示を非表示にします。
 */
class HideProgressRunnable implements Runnable {
	final HideAnimationListener listener;

	 HideProgressRunnable(HideAnimationListener listener){
		this.listener = listener;
	}

	 @Override
		public void run() {
		 this.listener.activity.downloadProgressContainer.setVisibility(View.INVISIBLE);
		 this.listener.activity.downloadProgressContainer.clearAnimation();
		}
}
