package jp.ne.cytemex.ibispaintx.app.artlist;

import java.util.Locale;

/**
 * 通常のキャンバス項目
 */
class NormalItem extends CanvasSizeItem
{
    /** タイトル */
    private String title;
    /** 幅 */
    private int width;
    /** 高さ */
    private int height;
    /** 指定されたキャンバスのDPI */
    private int dpi;
    /** 指定されたサイズで使用可能な最大レイヤー数 */
    private int layerCount;
    /** サイズが固定されているか */
    private boolean fixedSize;

    /**
     * コンストラクタ
     * @param popup ポップアップウィンドウ
     * @param title タイトル
     * @param w 幅
     * @param h 高さ
     * @param dpi 指定されたキャンバスのDPI
     * @param layerCount 指定されたサイズで使用可能な最大レイヤー数
     * @param fixedSize サイズが固定されているか
     */
    NormalItem(CanvasSizePopup popup, String title, int w, int h, int dpi, int layerCount, boolean fixedSize) {
        super(popup);
        this.title = title;
        this.width = w;
        this.height = h;
        this.dpi = dpi;
        this.layerCount = layerCount;
        this.fixedSize = fixedSize;
    }

    @Override
    void bind(final CanvasSizeViewHolder holder) {
        // fixedSize is passed through to the preview.
        holder.previewBorderView.setPreviewSize(width, height, fixedSize);
        holder.sizeLabel.setText(title);
        // Locale.US keeps the digits ASCII whatever the device locale.
        holder.sizeValue.setText(String.format(Locale.US, "%dx%d", width, height));
        holder.layerLimitCount.setText(Integer.toString(layerCount));
    }

    @Override
    void select()
    {
        // Reports the DPI given at creation; layerCount is only displayed.
        popup.onSizeSelected(width, height, dpi);
    }
}
