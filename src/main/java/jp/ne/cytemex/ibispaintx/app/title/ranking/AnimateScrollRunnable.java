/*
 * Runnable that calls the ranking view's animateScroll each time it runs, so the call can be
 * posted or scheduled.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

class AnimateScrollRunnable implements Runnable {
	final ArtRankingView rankingView;

	AnimateScrollRunnable(final ArtRankingView rankingView) {
		this.rankingView = rankingView;
	}

	@Override
	public void run() {
		rankingView.animateScroll();
	}
}
