package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Index arguments are positions in the art list, and removeTableArts receives several indices at once.
 */
public interface ArtListEventListener {
	
	void onTableSwap(int index1, int index2);

	void insertTableArt(int index, ArtInformation art);

	void moveTableArt(int index1, ArtInformation art1, int index2, ArtInformation art2);

	void removeTableArts(List<Integer> indices);

	void addTableArt(ArtInformation selectedArt);

	void onZoomSwap(int start, int count);

}
