package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;

/**
 * After the table's content is laid out again, scrolls back to the art that was at the center.
 */
class ArtListLayoutListener implements View.OnLayoutChangeListener {
	final ArtListTableView owner;

	ArtListLayoutListener(ArtListTableView owner) {
		this.owner = owner;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (owner.savedCenterArtIndex != -1) {
			owner.scrollToArtIndex(owner.savedCenterArtIndex);
			owner.savedCenterArtIndex = -1;
		}
	}
}
