/*
 * Passes the dialog's cancel event to the popup's cancelListener, which is a no-op until
 * setCancelListener replaces it. Because dismiss() closes the dialog with cancel(), choosing a
 * size also ends up here.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * ポップアップウィンドウがキャンセルされた際のハンドラ
 */
class CancelHandler implements DialogInterface.OnCancelListener
{
    final CanvasSizePopup popup;

    CancelHandler(CanvasSizePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        popup.cancelListener.onCancel();
    }
}
