package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Groups ArtPathProvider under this name and adds resolvePath.
 */
public interface ArtListItemListener extends ArtPathProvider {
	String resolvePath(String path);

}
