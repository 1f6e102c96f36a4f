/*
 * Handles cancelling the canvas view's alert dialog: it clears the view's reference to the dialog,
 * then terminates the canvas with false.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.DialogInterface;

class CanvasGLViewDialogCancelListener implements DialogInterface.OnCancelListener {
    final CanvasGLView view;

    CanvasGLViewDialogCancelListener(CanvasGLView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.alertDialog = null;
        view.terminateCanvas(false);
    }
}
