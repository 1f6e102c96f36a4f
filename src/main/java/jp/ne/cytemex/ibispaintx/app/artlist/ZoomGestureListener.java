/*
 * Turns gestures detected on an ArtZoomPageView into calls on its listener; a call is skipped
 * whenever that listener is null.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Taps and pinches on a zoom page: a tap is a click, and a pinch reports its scale when it ends.
 */
class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
	final ArtZoomPageView view;
	/**
	 * Running product of the scale factors for the current pinch, reset to 1 each time a pinch
	 * begins.
	 */
	private float scale = 1.0f;

	ZoomGestureListener(ArtZoomPageView view) {
		this.view = view;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (view.listener != null) {
			view.listener.onItemClick(view);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap is reported as a single click, not as two.
		return onSingleTapConfirmed(e);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scale = 1.0f;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Factors multiply, so steps of 1.1 and then 1.2 give 1.32.
		scale *= detector.getScaleFactor();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (view.listener != null) {
			view.listener.onItemPinch(view, detector.getFocusX(), detector.getFocusY(), scale);
		}
	}
}
