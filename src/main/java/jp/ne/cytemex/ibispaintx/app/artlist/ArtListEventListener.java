package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Index arguments are positions in the art list, and removeArts receives several indices at once.
 */
public interface ArtListEventListener {
	
	void swapArts(int index1, int index2);

	void insertArt(int index, ArtInformation art);

	void moveArt(int index1, ArtInformation art1, int index2, ArtInformation art2);

	void removeArts(List<Integer> indices);

	void addArt(ArtInformation selectedArt);

	void updateArtRange(int start, int count);

}
