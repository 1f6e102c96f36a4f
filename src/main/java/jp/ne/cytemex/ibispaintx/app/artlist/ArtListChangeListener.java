package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Callback to use to return results of operations done on the art list.
 */
public interface ArtListChangeListener {
	
	/**
	 * Adds a new art to the arts list.
	 * @param art New art item to add.
	 */
	void addArt(ArtInformation art);
	
	/**
	 * Removes art from the arts list.
	 * @param art An art item to be removed.
	 */
	void removeArt(ArtInformation art);

	/**
	 * Removes the art of specified index from the arts list.
	 * @param index Index of the art to be removed.
	 */
	void removeArts(List<Integer> index);

	/**
	 * Updates various properties of the specified art item.
	 * @param art An art item to be updated.
	 */
	void updateArt(ArtInformation art);
	
	/**
	 * Moves an art item from the source object to the destination object.
	 * @param sourceIndex Index of the source art item on the arts list.
	 * @param source The art item at the moving source.
	 * @param destinationIndex Index of the destination art item on the arts list.
	 * @param destination An art item at the moving destination.
	 */
	void moveArt(int sourceIndex, ArtInformation source, int destinationIndex, ArtInformation destination);
	
	/**
	 * Swaps the indexes of two arts on the arts list.
	 * @param index1 Index of the first art.
	 * @param index2 Index of the second art.
	 */
	void swapArts(int index1, int index2);
	
	/**
	 * Inserts an art item at the specified index of the arts list.
	 * @param index Insertion index of an art item.
	 * @param art An art item to be inserted.
	 */
	void insertArt(int index, ArtInformation art);
	
	/**
	 * Replaces the art item at the specified index of the arts list.
	 * @param index Index of the replacing art.
	 * @param art Another thing of an item to replace.
	 */
	void replaceArt(int index, ArtInformation art);
	
	/**
	 * Selects the specified art on the arts list.
	 * @param art An art item to be selected.
	 */
	void selectArt(ArtInformation art);
}
