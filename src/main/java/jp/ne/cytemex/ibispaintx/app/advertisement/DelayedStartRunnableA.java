package jp.ne.cytemex.ibispaintx.app.advertisement;

/** 主パブリッシャの比率が変わった後，バナーを選び直します. */
class DelayedStartRunnableA implements Runnable {
    private final AdBannerHolderView holderView;

    DelayedStartRunnableA(AdBannerHolderView holderView) {
        this.holderView = holderView;
    }

    @Override
    public void run() {
        this.holderView.onPublishersChanged();
    }
}
