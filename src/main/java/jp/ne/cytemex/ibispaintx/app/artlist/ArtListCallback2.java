package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Single callback fired when an operation completes.
 */
public interface ArtListCallback2 {
    void onComplete();
}
