package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Supplies the thumbnail and vector file paths of arts, and whether network sync is enabled.
 */
public interface ArtListStringSource {
    boolean isEnabled();
    String resolveThumbnailPath(String artName);
    String resolveVectorFilePath(String artName);
}
