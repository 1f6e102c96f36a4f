/*
 * Handles a dialog button on the art property screen. It first checks the inputs, then either
 * saves the art or, if the art is already saved, returns the art name and an upload request to the
 * caller and closes the screen.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ArtUploadDialogClickListener implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    ArtUploadDialogClickListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.validateInputs()) {
            // Unsaved art is passed to saveArt(true), and this listener sets no result in that
            // case.
            if (!this.activity.isArtSaved()) {
                this.activity.saveArt(true);
            } else {
                Intent data = new Intent();
                data.putExtra("ART_NAME", this.activity.artInfo.getArtName());
                data.putExtra("REQUEST_UPLOAD", true);
                this.activity.setResult(Activity.RESULT_OK, data);
                this.activity.finish();
            }
        }
    }
}
