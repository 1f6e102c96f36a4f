package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * The processing task of ibisPaint vector file searching on the external storage
 *
 *     Execute this task with no param.
 *     It has complicated processes and should be called in background like a task since it may take a time to process normally.
 */
public class SearchImportPaintVectorFileTask extends SearchPaintVectorFileTask {

    private static final String TAG = "SearchImportPaintVectorFileTask";

    final ArtListActivity artList;
    /**
     * The reason shown when searchFiles returns null. If it is null or empty, showResult falls
     * back to the "unknown" string.
     */
    String errorMessage = null;


    @Override
    protected void onCancelled(List<String> results) {
        // On cancellation only input is restored. No result or error dialog is shown.
        finishCancelled(results);
    }


    @Override
    protected void onPostExecute(List<String> results) {
        showResult(results);
    }


    public SearchImportPaintVectorFileTask(ArtListActivity art)
    {
        super(art, "SearchImportPaintVectorFileTask");
        this.artList = art;
    }


    @Override
    protected void onPreExecute() {
        // Disable user inputs
        this.artList.isOperationEnabled = false;
        this.artList.artListView.setVisibleWaitIndicator(true);

        // Reset so that a message from an earlier run is never shown.
        this.errorMessage = null;
    }


    @Override
    protected List<String> searchFiles()
    {
        List<String> foundImportFiles = null;

        String externalStorageState = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means mounted with read and write access. A read-only mount also fails
        // here.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            DebugLog.error(TAG, "The external storage is unavailable:"+ externalStorageState);

            this.errorMessage = this.artList.getString(R.string.art_list_error_external_storage_unavailable);
            return foundImportFiles;
        }

        String externalStorageAppDirectoryPath = ApplicationUtil.getExternalStorageAppDirectoryPath();
        // Both a non-null path and a successful prepareExternalStorageAppDirectory are required
        // before scanning.
        if ((externalStorageAppDirectoryPath == null) || !ApplicationUtil.prepareExternalStorageAppDirectory())
        {
            this.errorMessage = this.artList.getString(R.string.art_list_error_external_storage_unavailable);
            return foundImportFiles;
        }

        foundImportFiles = this.listVectorFiles(new File(externalStorageAppDirectoryPath));
        // After cancellation the result is forced to null. AsyncTask then hands it to onCancelled
        // instead of onPostExecute.
        if (this.isCancelled())
        {
            DebugLog.info(TAG, "Task is cancelled.");

            foundImportFiles = null;
            return foundImportFiles;
        }

        if (foundImportFiles == null)
        {
            DebugLog.error(TAG, "Failed to enumerate vector files:"+ externalStorageAppDirectoryPath);

            // This message is a literal, unlike the localized messages above. It also covers a
            // missing directory.
            this.errorMessage = "Failed to enumerate vector files.";
            return foundImportFiles;
        }
        else if (foundImportFiles.size() <= 0)
        {
            DebugLog.info(TAG, "There are no new arts:"+ externalStorageAppDirectoryPath);

            // An empty list is not an error. showResult shows the "no files" dialog for it.
            return foundImportFiles;
        }

        // For a non-empty input, filterNewFiles returns null only when cancelled. The check below
        // therefore leaves a non-null list for size().
        foundImportFiles = this.filterNewFiles(foundImportFiles);
        if (this.isCancelled())
        {
            DebugLog.info(TAG, "Task is cancelled.");

            foundImportFiles = null;
            return foundImportFiles;
        }

        if (foundImportFiles.size() <= 0)
            DebugLog.warn(TAG, "There are no new arts which can be registered in "+ externalStorageAppDirectoryPath);

        return foundImportFiles;
    }


    /**
     * Searches the ipv files on the specified directory
     *
     * @param externalStorageDirectory The directory path which search ipv files for importing
     * @return The ipv file path list which has ipv extension
     */
    protected List<String> listVectorFiles(File externalStorageDirectory)
    {
        // Null means the directory is missing, listing failed, or the task was cancelled. An empty
        // list means nothing matched.
        List<String> foundImportFiles = null;

        if (!externalStorageDirectory.exists())
            DebugLog.debug(TAG, "There is no directory:"+ externalStorageDirectory.getAbsolutePath());
        else
        {
            File[] files = externalStorageDirectory.listFiles();
            if (this.isCancelled() || (files == null))
                ;       // Failed to enumerate vector files
            else if (files.length <= 0)
            {
                DebugLog.debug(this.artList.logTag, "There are no items in the directory:"+ externalStorageDirectory.getAbsolutePath());
                foundImportFiles = new ArrayList<String>();
            }
            else
            {
                // Get extension ipv and transform all capitals
                String extIpvUpperCase = ApplicationUtil.getArtVectorFileExtension().toUpperCase(Locale.US);

                foundImportFiles = new ArrayList<String>(files.length);
                for (File file : files)
                {
                    if (this.isCancelled())
                    {
                        foundImportFiles = null;
                        break;
                    }
                    else if (!file.isFile())        // ignore non-files
                        continue;

                    // Get file name
                    String fileName = file.getName();

                    // Check extension ipv
                    if ((fileName == null) || !fileName.toUpperCase(Locale.US).endsWith(extIpvUpperCase))
                        continue;
                    else if (fileName.startsWith("."))
                        continue;

                    foundImportFiles.add(file.getAbsolutePath());
                }
            }
        }

        return foundImportFiles;
    }


    /**
     * Filter files those are not suitable for the loading and would be importable.
     *
     * @param foundImportFiles The file path list found on the external storage
     * @return The filtered file list
     */
    protected List<String> filterNewFiles(List<String> foundImportFiles)
    {
        List<String> importFiles = null;

        if (foundImportFiles == null)
            ;   // Searching files failed
        else if (foundImportFiles.size() <= 0)
            importFiles = new ArrayList<String>(0);     // No importable files
        else
        {
            // Remove unexpected files
            importFiles = new ArrayList<String>(foundImportFiles.size());
            for (String path : foundImportFiles)
            {
                if (this.isCancelled())
                {
                    importFiles = null;
                    break;
                }

                // Passing true makes damaged files count as unsuitable. No error text is
                // collected.
                if (this.checkVectorFile(path, true, null))
                    importFiles.add(path);
            }
        }

        return importFiles;
    }


    /**
     * Shows importable art list
     *
     * Must be called on the UI thread.
     *
     * @param results The found file path list which are suitable for importing
     */
    protected void showResult(List<String> results)
    {
        // Restored first so that input comes back on all three outcomes below.
        this.artList.isOperationEnabled = true;
        this.artList.artListView.setVisibleWaitIndicator(false);

        if (results == null)
        {
            String failMessage = this.artList.getString(R.string.art_list_import_file_fail);
            // The ###ERROR### placeholder in the resource string is replaced with the stored
            // reason.
            failMessage = failMessage.replace("###ERROR###", (this.errorMessage == null || this.errorMessage.length() <= 0? this.artList.getString(R.string.unknown) : this.errorMessage));

            this.artList.showErrorMessage(failMessage);
        }
        else if (results.size() > 0)
            this.artList.showImportFileList(results);
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.artList);

            builder.setTitle(StringResource.getInstance().getText("Information"));
            // The ###STORAGE_TYPE### placeholder is replaced with the storage type string.
            builder.setMessage(this.artList.getString(R.string.art_list_import_file_none).replace("###STORAGE_TYPE###", ApplicationUtil.getExternalStorageTypeString()));
            builder.setNeutralButton(R.string.ok, new ImportNoneDialogListener(this));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    protected void finishCancelled(List<String> results)
    {
        this.artList.isOperationEnabled = true;
        this.artList.artListView.setVisibleWaitIndicator(false);
    }
}
