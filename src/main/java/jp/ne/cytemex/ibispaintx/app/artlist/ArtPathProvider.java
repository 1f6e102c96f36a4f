package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * A provider implementation to getting path of art.
 */
public interface ArtPathProvider {
	/**
	 * Gets the path of the thumbnail image file of an art.
	 * @param artName The name of the art.
	 * @return The path of the thumbnail image file.
	 */
	String resolveThumbnailPath(String artName);
}
