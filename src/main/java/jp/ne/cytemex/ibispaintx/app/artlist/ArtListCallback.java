package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Index arguments are positions in the art list, and onArtsRemoved receives every index of one
 * removal together.
 */
public interface ArtListCallback {

	void onSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt);

	void onArtTapped(int index, ArtInformation art);

	void onArtPinchedIn(int index, ArtInformation art);

	void onArtsRemoved(List<Integer> indices);

	void onThumbnailLoadFailed(ArtInformation art);

	void onVectorLoadStarted(ArtInformation art);

	void onVectorLoadFailed(ArtInformation art);

	void onVectorLoadFinished(ArtInformation art);

}
