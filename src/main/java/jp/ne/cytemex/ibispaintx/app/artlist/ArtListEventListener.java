package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Events of the table view, reported to the art list view. Index arguments are positions in the
 * art list, and onTableArtsRemoved receives several indices at once.
 */
public interface ArtListEventListener {
	
	void onTableArtSizeChanged(int width, int height);

	void onTableArtTapped(int index, ArtInformation art);

	void onTableSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt);

	void onTableArtsRemoved(List<Integer> indices);

	void onTableThumbnailLoadFailed(ArtInformation art);

	void onTableImageSizeChanged(int width, int height);

}
