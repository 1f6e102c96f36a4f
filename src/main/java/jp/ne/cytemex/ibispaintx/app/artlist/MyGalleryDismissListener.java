/*
 * On cancel, dismisses the gallery's canvas size dialog if one is open, then clears the reference
 * so a repeat cancel does nothing.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class MyGalleryDismissListener implements CancelListener {
    final MyGalleryActivity activity;

    MyGalleryDismissListener(MyGalleryActivity a) {
        activity = a;
    }

    @Override
    public void onCancel() {
        if (activity.canvasSizeDialog != null)
            activity.canvasSizeDialog.dismiss();
        activity.canvasSizeDialog = null;
    }
}
