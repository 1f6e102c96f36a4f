/*
 * Default photo listener of CanvasSizePopup, which ignores the selection.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * 空の PhotoListener 実装クラス
 */
class NoOpPhotoListener implements PhotoListener
{
    @Override
    public void onPhotoSelected()
    {
    }
}
