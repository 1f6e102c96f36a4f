/*
 * Dialog button listener that ends the art property screen with RESULT_OK and an Intent carrying
 * the art name and a REQUEST_PLAY_RESTORE flag, leaving the restore playback to the calling
 * activity.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class PlayRestoreClickListener implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    PlayRestoreClickListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        Intent data = new Intent();
        data.putExtra("ART_NAME", this.activity.artInfo.getArtName());
        data.putExtra("REQUEST_PLAY_RESTORE", true);
        this.activity.setResult(Activity.RESULT_OK, data);
        this.activity.finish();
    }
}
