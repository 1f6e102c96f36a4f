/*
 * Handles a tap on any button of the canvas view's alert dialog, which is ignored, by clearing the
 * view's dialog reference and terminating the canvas.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.DialogInterface;

class CanvasGLViewDialogClickListener implements DialogInterface.OnClickListener {
    final CanvasGLView view;

    CanvasGLViewDialogClickListener(CanvasGLView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.alertDialog = null;
        view.terminateCanvas(false);
    }
}
