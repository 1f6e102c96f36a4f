package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Events of the zoom view, reported to the art list view. Index arguments are positions in the
 * art list.
 */
public interface ArtListChangeListener {
	
	/**
	 * The thumbnail of a page could not be loaded: it could not be decoded, or memory ran out.
	 * @param art The art of the page.
	 */
	void onThumbnailLoadFailed(ArtInformation art);
	
	/**
	 * A page is about to open the vector file of its art.
	 * @param art The art of the page.
	 */
	void onVectorLoadStarted(ArtInformation art);

	/**
	 * A removal of arts has finished, after the shrink animation and scroll, if any.
	 * @param indices Indices of the removed arts.
	 */
	void onArtsRemoved(List<Integer> indices);

	/**
	 * The vector file of a page's art was found damaged.
	 * @param art The art of the page.
	 */
	void onVectorLoadFailed(ArtInformation art);
	
	/**
	 * The selected page changed.
	 * @param oldIndex Index of the previous selection, or -1.
	 * @param oldArt The previously selected art, or null when oldIndex is outside the list.
	 * @param newIndex Index of the new selection, or -1.
	 * @param newArt The newly selected art, or null when newIndex is outside the list.
	 */
	void onSelectionChanged(int oldIndex, ArtInformation oldArt, int newIndex, ArtInformation newArt);
	
	/**
	 * The image draw size of the selected page has settled after a layout.
	 * @param width Width of the drawn image.
	 * @param height Height of the drawn image.
	 */
	void onPageImageSizeChanged(int width, int height);
	
	/**
	 * A page was tapped.
	 * @param index Index of the page's art.
	 * @param art The art of the page.
	 */
	void onArtTapped(int index, ArtInformation art);
	
	/**
	 * A page was pinched in below scale 0.9.
	 * @param index Index of the page's art.
	 * @param art The art of the page.
	 */
	void onArtPinchedIn(int index, ArtInformation art);
	
	/**
	 * A page's vector load ended without finding the file damaged.
	 * @param art The art of the page.
	 */
	void onVectorLoadFinished(ArtInformation art);
}
