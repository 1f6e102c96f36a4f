package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * 区切りの項目
 */
class SeparatorItem extends CanvasSizeItem
{
    SeparatorItem(CanvasSizePopup popup) {
        super(popup);
    }

    @Override
    void bind(CanvasSizeViewHolder holder)
    {
        // The text-only row is left blank; it only parts the groups of sizes.
    }

    @Override
    void select()
    {
        // A separator chooses nothing.
    }
}
