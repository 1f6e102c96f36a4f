/*
 * When the shrink animation ends, it clears the page's animation and continues the removal of the
 * held indices.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class ArtZoomAnimationEndRunnable implements Runnable {
	final ArtZoomAnimationListener holder;
	
	ArtZoomAnimationEndRunnable(ArtZoomAnimationListener listener) {
		holder = listener;
	}

	@Override
	public void run() {
		holder.thumbnail.clearAnimation();
		holder.zoomView.removeArtsInternal(holder.indices);
	}
}
