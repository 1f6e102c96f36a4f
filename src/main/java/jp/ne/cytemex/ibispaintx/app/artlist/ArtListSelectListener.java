package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Callback to use to return selection of the clicked item when an item of the art list was clicked.
 */
public interface ArtListSelectListener extends ArtListStringSource {
	/**
	 * Whether the specified item is selectable.
	 * @param item An item selected by a user.
	 * @return If true, the specified item is selectable. Otherwise not.
	 */
	boolean isSelectable(ArtInformation item);
}
