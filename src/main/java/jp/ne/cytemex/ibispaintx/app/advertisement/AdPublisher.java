package jp.ne.cytemex.ibispaintx.app.advertisement;

/**
 * 広告パブリッシャ. The codes are those of the ratio format the service sends ("code:ratio,...");
 * valid codes lie in [None, EndPublisher) or strictly between MultiStart and MultiEnd.
 */
public enum AdPublisher {
    None(0),
    Adfurikun(1),
    AdfurikunNormal(2),
    AdfurikunCanvas(3),
    AdMob(4),
    AdMobNormal(5),
    AdMobCanvas(6),
    EndPublisher(7),
    MultiStart(100),
    MultiEnd(101);

    private final int code;

    AdPublisher(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /** Returns the publisher with the code, or null if there is none. */
    public static AdPublisher fromCode(int code) {
        for (AdPublisher publisher : values()) {
            if (publisher.code == code) {
                return publisher;
            }
        }
        return null;
    }
}
