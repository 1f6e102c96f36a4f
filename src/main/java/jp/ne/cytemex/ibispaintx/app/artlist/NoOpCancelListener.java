/*
 * Default cancel listener of CanvasSizePopup, which ignores the cancel.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * 空の CancelListener 実装クラス
 */
class NoOpCancelListener implements CancelListener
{
    @Override
    public void onCancel()
    {
    }
}
