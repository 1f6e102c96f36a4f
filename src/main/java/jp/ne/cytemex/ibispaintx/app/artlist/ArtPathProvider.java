package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * A provider implementation to getting path of art.
 */
public interface ArtPathProvider {
	/**
	 * Gets a path by a string code specified by args.
	 * @param args A string code specifying the path.
	 * @return A path of the art.
	 */
	String resolvePath2(String args);
}
