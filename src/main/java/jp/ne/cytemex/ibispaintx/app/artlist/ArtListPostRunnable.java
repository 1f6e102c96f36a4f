package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Second step of ArtListSelectRunnable, posted from it so that the mode switch follows the scroll.
 */
class ArtListPostRunnable implements Runnable {
	final ArtListSelectRunnable parent;
	
	ArtListPostRunnable(ArtListSelectRunnable selectRunnable) {
		parent = selectRunnable;
	}

	@Override
	public void run() {
		parent.view.postModeSwitch();
	}
}
