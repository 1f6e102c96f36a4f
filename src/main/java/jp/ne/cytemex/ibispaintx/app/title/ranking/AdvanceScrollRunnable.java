/*
 * Runnable that, through its parent listener's view, advances the scroll one step and then
 * schedules the next, so each run re-arms the cycle.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

/**
 * ランキングビューのスクロールを進め、次のスクロールを予約するルーチン
 * 
 */
class AdvanceScrollRunnable implements Runnable {

    final ScrollAnimationListener parent;

    /**
     * コンストラクタ
     * @param parent 親
     */
    AdvanceScrollRunnable(ScrollAnimationListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.view.advanceScroll();
        parent.view.scheduleScroll();
    }

}
