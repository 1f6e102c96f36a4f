/*
 * Feeds the popup's items list to the ListView, choosing one of four row layouts from each item's
 * class and letting the item fill its row. ListView recycles rows by view type, so a recycled row
 * comes back with the layout and view holder built for that kind of item. The item's bind() then
 * writes its data into that holder on every getView call.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.ne.paintx.app.R;

/**
 * キャンバスサイズ選択ポップアップウィンドウ項目一覧用アダプター
 */
class CanvasSizeAdapter extends BaseAdapter
{
    final CanvasSizePopup popup;
    private Context context;

    CanvasSizeAdapter(CanvasSizePopup popup, Context context)
    {
        this.popup = popup;
        this.context = context;
    }

    /**
     * Maps an item's class to its row type. SeparatorItem uses the text-only layout, and any class
     * not listed falls back to NORMAL.
     */
    private ItemType itemTypeOf(CanvasSizeItem item) {
        if (item instanceof NormalItem) {
            return ItemType.NORMAL;
        } else if (item instanceof DynamicItem) {
            return ItemType.DYNAMIC;
        } else if (item instanceof PhotoItem) {
            return ItemType.IMAGE;
        } else if (item instanceof SeparatorItem) {
            return ItemType.TEXT_ONLY;
        }
        return ItemType.NORMAL;
    }

    /**
     * There is one view type per ItemType constant, so every ordinal returned by getItemViewType
     * lies in 0..count-1, as ListView requires.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypeOf(getCanvasItem(position)).ordinal();
    }

    @Override
    public int getCount()
    {
        return popup.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getCanvasItem(position);
    }

    /**
     * Typed accessor over the popup's items list. The position must be in 0..getCount()-1.
     */
    public CanvasSizeItem getCanvasItem(int position)
    {
        return popup.items.get(position);
    }

    /**
     * The row position doubles as the id.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // コンバートビューが無い場合のみ生成する
        if (convertView == null) {
            // The layout comes from the same mapping as getItemViewType, so the inflated row
            // matches the type that ListView later recycles it under.
            switch (itemTypeOf(getCanvasItem(position))) {
                case NORMAL:
                    convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_cell_canvas_size_popup_menu_normal, parent, false
                    );
                    break;
                case DYNAMIC:
                    convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_cell_canvas_size_popup_menu_dynamic, parent, false
                    );
                    break;
                case IMAGE:
                    convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_cell_canvas_size_popup_menu_image, parent, false
                    );
                    break;
                // Reached only for TEXT_ONLY.
                default:
                    convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_canvas_size_popup_menu_item, parent, false
                    );
            }
            // The holder is made once per inflated row and kept in its tag, so recycled rows reuse
            // it without looking up the child views again.
            CanvasSizeViewHolder holder = new CanvasSizeViewHolder(convertView);
            convertView.setTag(holder);
        }

        // 項目をビューにバインドして返す
        CanvasSizeViewHolder holder = (CanvasSizeViewHolder) convertView.getTag();
        // Binding runs for new and recycled rows alike, so each item overwrites whatever a
        // previous item left in the holder.
        getCanvasItem(position).bind(holder);
        return convertView;
    }
}
