/*
 * Dialog click listener for the button of ExportMovieTask's error dialog; it keeps the task but
 * does nothing on click.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final ExportMovieTask task;

    OkClickListener(ExportMovieTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
