/*
 * Default size listener of CanvasSizePopup, which ignores the chosen size.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * 空の SizeListenerを実装したクラス
 */
class NoOpSizeListener implements SizeListener
{
    @Override
    public void onSizeSelected(int w, int h, int dpi)
    {
    }
}
