package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.animation.Animation;

import java.util.List;

/**
 * Waits for the shrink animation of the selected page, then removes the arts from the zoom view.
 */
class ArtZoomAnimationListener implements Animation.AnimationListener {
	final ArtZoomView zoomView;
	final ArtZoomPageView thumbnail;
	final List<Integer> indices;

	ArtZoomAnimationListener(ArtZoomView zoomView, ArtZoomPageView thumbnail, List<Integer> indices) {
		this.zoomView = zoomView;
		this.thumbnail = thumbnail;
		this.indices = indices;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		zoomView.post(new ArtZoomAnimationEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
