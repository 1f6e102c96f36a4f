/*
 * Row for starting from a photo. It shows a localized label and, when chosen, calls the popup's
 * photoListener without closing the dialog or calling the size listener.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;

/**
 * 写真選択の項目
 */
class PhotoItem extends CanvasSizeItem
{
    PhotoItem(CanvasSizePopup popup) {
        super(popup);
    }

    @Override
    void bind(CanvasSizeViewHolder holder)
    {
        String title = StringResource.getInstance().getText("MyGallery_CanvasSize_Photo");
        holder.sizeLabel.setText(title);
        // The value text is blanked because no size applies to this row.
        holder.sizeValue.setText("");
    }

    @Override
    void select()
    {
        popup.photoListener.onPhotoSelected();
    }
}
