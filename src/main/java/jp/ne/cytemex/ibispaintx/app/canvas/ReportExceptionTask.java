/*
 * Runnable that shows a captured error in the canvas view's error dialog when run.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

class ReportExceptionTask implements Runnable {
    final CanvasGLView view;
    final Throwable error;

    ReportExceptionTask(CanvasGLView view, Throwable error) {
        this.view = view;
        this.error = error;
    }

    @Override
    public void run() {
        view.showErrorDialog(this.error);
    }
}
