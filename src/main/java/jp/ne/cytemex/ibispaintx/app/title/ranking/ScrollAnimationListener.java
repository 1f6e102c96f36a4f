/*
 * Keeps the ranking strip scrolling in a loop. When the head thumbnail's animation ends, an
 * AdvanceScrollRunnable is posted, and that runnable advances the view and schedules the next
 * scroll.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.view.animation.Animation;

/**
 * 先頭のサムネイルのスクロールアニメーションが終わったら、表示先頭を進めて次のスクロールを予約する
 */
class ScrollAnimationListener implements Animation.AnimationListener {

    final ArtRankingView view;

    ScrollAnimationListener(ArtRankingView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting puts the advance and the next schedule on the view's queue, so they run after
        // this callback returns rather than inside it.
        view.post(new AdvanceScrollRunnable(this));
    }
}
