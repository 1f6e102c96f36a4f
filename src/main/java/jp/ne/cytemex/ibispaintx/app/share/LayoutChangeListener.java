package jp.ne.cytemex.ibispaintx.app.share;

import android.view.View;

/**
 * Passes the dialog's new size to the account manager only when width or height changes. A pure
 * move is ignored.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
	final ShareArtActivity activity;

	LayoutChangeListener(ShareArtActivity activity) {
		this.activity = activity;
	}

	@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if(right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
			return;
		}

		this.activity.accountManager.setDialogSize(right - left, bottom - top);
	}
}
