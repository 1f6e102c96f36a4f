/*
 * Thread body started by loadVectorAsync: loads the vector file with handler-posted UI updates,
 * then clears the view's loadThread reference.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * ベクターファイルをロードするRunnableです。
 */
class LoadVectorRunnable implements Runnable {
	private final ArtZoomPageView zoomView;

	LoadVectorRunnable(ArtZoomPageView zoomView) {
		this.zoomView = zoomView;
	}

	/**
	 * スレッドのエントリ・ポイントです。
	 */
	@Override
	public void run() {
		zoomView.loadVectorFile(true);
		zoomView.loadThread = null;
	}
}
