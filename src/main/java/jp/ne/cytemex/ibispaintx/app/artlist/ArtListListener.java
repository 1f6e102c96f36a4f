/*
 * Joins the item listener and selection listener into one interface type.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

public interface ArtListListener extends ArtListItemListener, ArtListSelectListener {
	;
}
