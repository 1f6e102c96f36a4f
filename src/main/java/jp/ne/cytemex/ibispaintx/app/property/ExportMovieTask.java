/*
 * Copies an art's recorded movie into the device's public Movies directory in the background and
 * reports any failure in a dialog. onPreExecute blocks touch on the activity, doInBackground runs
 * exportMovieFile with the art name, and onPostExecute passes its result to showExportResult,
 * which enables touch again. The returned string links the two halves. Null means the copy
 * succeeded and was registered with the gallery, or no name was given. Any other value is error
 * text for the user.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

class ExportMovieTask extends AsyncTask<String, Object, String> {
    final ArtPropertyActivity activity;

    public ExportMovieTask(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Paired with enableTouch in showExportResult, so touch stays blocked for the whole copy.
        this.activity.disableTouch();
    }

    @Override
    protected String doInBackground(String... strings) {
        return this.exportMovieFile(strings);
    }

    @Override
    protected void onPostExecute(final String message) {
        this.showExportResult(message);
    }

    /**
     * Checks run in a fixed order and the first failure sets the message: source path buildable,
     * source file present and non-empty, storage writable, Movies directory obtainable and present
     * or creatable, destination name decidable, copy succeeded. Only strings[0] is used and any
     * extra arguments are ignored.
     */
    protected String exportMovieFile(String... strings) {
        String message = null;
        // With no argument nothing is done and null is returned, which showExportResult treats as
        // success, so no dialog appears.
        if (strings != null && strings.length > 0) {
            String movieFilePath = ApplicationUtil.getMovieFilePath(strings[0]);
            if (movieFilePath == null) { // The path of the file that the source video exists can't be built
                message = ApplicationUtil.getStorageUnreadableMessage();
            } else {
                File movieFile = new File(movieFilePath);
                // A zero-length file counts as unopenable, so an empty recording is reported as an
                // open error rather than copied.
                if (!movieFile.exists() || movieFile.length() <= 0) {
                    final StringResource stringResource = StringResource.getInstance();
                    message = stringResource.getText("Iwt_Error_File_Open");
                } else if (!ApplicationUtil.isExternalStorageWritable()) { // If the external storage is unavailable
                    DebugLog.error("ExportMovFileTask", "The external storage is read only or unavailable:" + Environment.getExternalStorageState());
                    message = this.activity.getString(R.string.art_list_error_external_storage_unavailable);
                } else {
                    File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    if (externalDirectory == null) { // If the path to the external storage can't be retrieved
                        message = this.activity.getString(R.string.art_list_error_external_storage_unavailable);
                    } else if (!externalDirectory.exists() && !externalDirectory.mkdirs()) { // If the public movies directory can't be created
                        DebugLog.error("ExportMovFileTask", "Can't create the directory on the external storage:" + externalDirectory.getAbsolutePath());
                        message = this.activity.getString(R.string.art_list_error_external_storage_unavailable);
                    } else { // If the public movies directory exists or was created successfully
                        // Decide the export file path
                        String destinationPath = ApplicationUtil.getExportFilePath(externalDirectory, strings[0], "mp4");
                        if (destinationPath == null) { // The file name can't be decided
                            String error = "Can't decide the movie file name.";
                            DebugLog.error("ExportMovFileTask", error);
                            message = error;
                        } else {
                            DebugLog.debug("ExportMovFileTask", "export movie file path:" + destinationPath);
                            // Copy the file to the external storage with the given file name
                            boolean result = FileUtil.copyFile(movieFilePath, destinationPath, false);
                            if (!result) { // If the file copy failed
                                message = this.activity.getString(R.string.art_list_error_copy_file);
                            } else {
                                // Registration happens only after a successful copy; message stays
                                // null, so the caller shows nothing.
                                ApplicationUtil.registerMediaFileToGallery(destinationPath, ApplicationUtil.getMovieFileMimeType());
                            }
                        }
                    }
                }
            }
        }
        return message;
    }

    protected void showExportResult(final String errorMessage) {
        this.activity.enableTouch();
        // Null and empty strings both count as success and produce no dialog.
        if (errorMessage != null && errorMessage.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(StringResource.getInstance().getText("Error"));
            // The error text replaces every ###ERROR### placeholder in the localized failure
            // message.
            String message = this.activity.getString(R.string.art_list_export_file_fail).replace("###ERROR###", errorMessage);
            builder.setMessage(message);
            // OkClickListener does nothing on click, so the neutral button only closes the dialog.
            builder.setNeutralButton(R.string.ok, new OkClickListener(this));
            builder.show();
        }
    }
}
