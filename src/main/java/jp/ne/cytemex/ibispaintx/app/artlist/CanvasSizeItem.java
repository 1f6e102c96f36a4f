/*
 * Base for popup rows: each subclass fills a view holder in bind() and reacts to being chosen in
 * select(), using the owning popup.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * キャンバスサイズ選択項目の抽象クラス 
 */
abstract class CanvasSizeItem
{
    final CanvasSizePopup popup;

    CanvasSizeItem(CanvasSizePopup popup) {
        this.popup = popup;
    }

    abstract void bind(CanvasSizeViewHolder holder);
    abstract void select();
}
