/*
 * Pairs one ad publisher with its share, one entry of the code:ratio list.
 */
package jp.ne.cytemex.ibispaintx.app.advertisement;

/** 広告パブリッシャとその配分比率. */
public class AdRatio {
    private final AdPublisher publisher;
    /**
     * Not final, unlike the publisher: setRatio replaces it after construction.
     */
    private float ratio;

    public AdRatio(AdPublisher publisher, float ratio) {
        this.publisher = publisher;
        this.ratio = ratio;
    }

    public AdPublisher getPublisher() {
        return this.publisher;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
