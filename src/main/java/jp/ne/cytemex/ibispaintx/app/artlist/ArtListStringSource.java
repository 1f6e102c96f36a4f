package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Supplies path strings for the art list when enabled.
 */
public interface ArtListStringSource {
    boolean isEnabled();
    String resolvePath(String path);
    String resolvePath2(String path);
}
