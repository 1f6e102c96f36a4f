package jp.ne.cytemex.ibispaintx.app.advertisement;

/** 副パブリッシャの比率が変わった後，バナーを選び直します. */
class DelayedStartRunnableB implements Runnable {
    private final AdBannerHolderView holderView;

    DelayedStartRunnableB(AdBannerHolderView holderView) {
        this.holderView = holderView;
    }

    @Override
    public void run() {
        this.holderView.onPublishersChanged();
    }
}
