package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * サイズ決定の処理のリスナーインターフェース
 */
public interface SizeListener
{
    /**
     * サイズが選択されたかの処理
     * @param width 幅
     * @param height 高さ
     * @param dpi キャンバスのDPI
     */
    void onSizeSelected(int width, int height, int dpi);
}
