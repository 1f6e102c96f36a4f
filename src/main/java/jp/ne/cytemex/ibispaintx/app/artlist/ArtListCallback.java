package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Index arguments are positions in the art list, and removeArts receives every index of one
 * removal together.
 */
public interface ArtListCallback {

	void moveArt(int index1, ArtInformation art1, int index2, ArtInformation art2);

	void insertArt(int index, ArtInformation art);

	void replaceArt(int index, ArtInformation art);

	void removeArts(List<Integer> indices);

	void addArt(ArtInformation selectedArt);

	void removeArt(ArtInformation selectedArt);

	void updateArt(ArtInformation selectedArt);

	void selectArt(ArtInformation selectedArt);

}
