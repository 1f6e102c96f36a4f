package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Adds no members and only groups ArtPathProvider under this name.
 */
public interface ArtListItemListener extends ArtPathProvider {
	String resolvePath(String path);

}
