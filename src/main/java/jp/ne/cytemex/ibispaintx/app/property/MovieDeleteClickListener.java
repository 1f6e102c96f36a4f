/*
 * Button listener that dismisses its dialog and deletes the movie file stored under the current
 * art name, if that file exists. It then asks the activity to refresh through updateMovieFile.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class MovieDeleteClickListener implements View.OnClickListener {

    final ArtPropertyActivity activity;
    final AlertDialog dialog;
    MovieDeleteClickListener(ArtPropertyActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        String movieFilePath = ApplicationUtil.getMovieFilePath(this.activity.artInfo.getArtName());
        // A null path means the storage can't be reached: the case is only logged, and
        // updateMovieFile is not called.
        if (movieFilePath == null) {
            DebugLog.debug("ArtProperty", "Can't access to the storage.");
        } else {
            File movieFile = new File(movieFilePath);
            if (movieFile.exists()) {
                // A failed delete is only logged, and updateMovieFile still runs afterwards.
                if (!movieFile.delete()) {
                    DebugLog.error("ArtProperty", "Can't delete the movie file:" + movieFilePath);
                }
            }
            this.activity.updateMovieFile();
        }
    }
}
