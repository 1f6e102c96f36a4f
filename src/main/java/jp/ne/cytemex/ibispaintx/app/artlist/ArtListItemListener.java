package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Groups ArtPathProvider under this name.
 */
public interface ArtListItemListener extends ArtPathProvider {

}
