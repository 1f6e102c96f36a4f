/*
 * Handles a tap by dismissing its dialog and then starting an ExportMovieTask for the activity,
 * with the activity's current art name as the only argument.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.AlertDialog;
import android.view.View;

class ExportClickListener implements View.OnClickListener {
    final ArtPropertyActivity activity;
    final AlertDialog dialog;

    ExportClickListener(ArtPropertyActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ExportMovieTask task = new ExportMovieTask(this.activity);
        task.execute(this.activity.artInfo.getArtName());
    }
}
