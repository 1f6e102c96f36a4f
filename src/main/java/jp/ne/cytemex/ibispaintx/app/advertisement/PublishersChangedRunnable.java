/*
 * Wraps the holder view's onPublishersChanged call as a Runnable, so a thread or handler can run
 * it later.
 */
package jp.ne.cytemex.ibispaintx.app.advertisement;

/** 主または副パブリッシャの比率が変わった後，バナーを選び直します. */
class PublishersChangedRunnable implements Runnable {
    private final AdBannerHolderView holderView;

    PublishersChangedRunnable(AdBannerHolderView holderView) {
        this.holderView = holderView;
    }

    @Override
    public void run() {
        this.holderView.onPublishersChanged();
    }
}
