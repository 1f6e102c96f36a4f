/*
 * Callbacks through which the canvas view asks its host for UI work. These cover opening URLs, the
 * photo picker, progress and wait indicators, saving art info, native error reports, input locking
 * and the ad banner.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

public interface CanvasViewEventListener {
	void onCanvasViewNeedOpenUrl(String url);
	void onCanvasViewCalledPhotoImagePicker(float x, float y, float width, float height, int orientation);
	void onCanvasViewChangedProgressBarVisible(boolean visible);
	void onCanvasViewChangedWaitIndicatorVisible(boolean visible, double time);
	void onCanvasViewChangedProgressBarValue(float value, boolean isAnimationEnabled);
	void onCanvasViewBackButtonTapped(boolean backButtonEnabled);
	void onCanvasViewSaveArtInfo(byte[] artInfo);
	void onCanvasViewThrowNativeException(long type, String line, String error);
	void onCanvasViewNeedUserInteractionDisabled(boolean disabled);
	void onCanvasViewNeedShowAd();
	void onCanvasViewNeedHideAd();
	/**
	 * Unlike the other callbacks, these two return values to the view.
	 */
	float onCanvasViewNeedAdHeight();
	boolean onCanvasViewNeedAdVisibleState();
}
