package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

/**
 * ibisPaint vector file importing task
 *
 * Importing task for importing files as clone, or importing imported files as an art.  
 * It has complicated processes and should be called in background like a task since it may take a time to process normally.
 */
public class ImportPaintVectorFileTask extends AsyncTask<String, Integer, List<ArtInformation>> {

    private static final String TAG = "ImportPaintVectorFileTask";

    final ArtListActivity artList;
    /**
     * Pairs of (file name, message) for files that failed to import. Cleared in onPreExecute and
     * filled on the background thread.
     */
    private List<Pair<String, String>> failures = new ArrayList<Pair<String, String>>();


    @Override
    protected List<ArtInformation> doInBackground(String... params) {
        // Runs on the background thread. The result, which may be null, goes to onPostExecute on
        // the UI thread.
        return importFiles(params);
    }


    @Override
    protected void onPostExecute(List<ArtInformation> artInfos) {
        applyImportedArts(artInfos);
    }


    public ImportPaintVectorFileTask(ArtListActivity art)
    {
        super();
        this.artList = art;
    }


    @Override
    protected void onPreExecute() {
        // Disable user inputs
        this.artList.isOperationEnabled = false;
        // Input stays disabled until applyImportedArts re-enables it, which happens for every
        // result, including null.
        this.artList.artListView.setVisibleWaitIndicator(true);
        this.failures.clear();
    }


    /**
     * Imports arts as clone
     *
     * @param ipvFilePaths Absolute file paths of the files which are exists on the storage area of the application auxiliary directory.
     * @return The art information list which are importing is succeeded
     */
    protected List<ArtInformation> importFiles(String... ipvFilePaths)
    {
        List<ArtInformation> artInfos = null;

        // A null array counts as zero paths. The result is then null and the file lock is never
        // taken.
        int numOfPaths = (ipvFilePaths != null? ipvFilePaths.length : 0);
        if (numOfPaths > 0)
        {
            // Check the possibility of the external storage writing
            if (!ApplicationUtil.isStorageWritable())
            {
                DebugLog.error(ImportPaintVectorFileTask.TAG, "Can't write to the storage.");

                // Every requested path is reported as failed with the unwritable-storage message.
                // No file is touched and null is returned.
                for (String path : ipvFilePaths)
                    this.failures.add(new Pair<String, String>(new File(path).getName(), ApplicationUtil.getStorageUnwritableMessage()));

                return artInfos;
            }

            long startTime = System.currentTimeMillis();
            DebugLog.info(ImportPaintVectorFileTask.TAG, "Task start");

            // The art list's file lock is held for the whole loop, which the search and
            // registration tasks also take. Every return after this point must unlock it first.
            this.artList.fileLock.lock();

            artInfos = new ArrayList<ArtInformation>(numOfPaths);

            for (String path : ipvFilePaths)
            {
                File ipvFile = new File(path);
                // Missing or empty source files are only logged and skipped. They are not added to
                // failures.
                if (!ipvFile.exists())
                {
                    DebugLog.warn(ImportPaintVectorFileTask.TAG, "The vector file does not exist:"+ path);
                    continue;
                }
                else if (ipvFile.length() <= 0)
                {
                    DebugLog.warn(ImportPaintVectorFileTask.TAG, "The vector file is empty:"+ path);
                    continue;
                }

                String artName = ApplicationUtil.getNonExtentionIPVNameFromPath(path);

                // The ipv file path which is copied
                String ipvClonePath = this.artList.getVectorFilePath(artName);
                // If storage can't be reached, the whole import stops and null is returned. Clones
                // already copied in earlier iterations stay on disk but are not listed.
                if (ipvClonePath == null)
                {
                    DebugLog.error(ImportPaintVectorFileTask.TAG, "Can't access to the storage.");
                    this.failures.add(new Pair<String, String>(ipvFile.getName(), ApplicationUtil.getStorageUnreadableMessage()));

                    this.artList.fileLock.unlock();
                    artInfos = null;
                    return artInfos;
                }
                // A name that already exists gets a different path from
                // createUniqueIdentifierIpvFilePath, so the copy does not land on the existing
                // art.
                if (new File(ipvClonePath).exists())
                {
                    // Create new art name
                    ipvClonePath = ApplicationUtil.createUniqueIdentifierIpvFilePath(ipvClonePath);
                }

                // Create clone
                if (!FileUtil.copyFile(path, ipvClonePath, false))
                {
                    DebugLog.error(ImportPaintVectorFileTask.TAG, "Failed to copy file from:"+ path +" to:"+ ipvClonePath);

                    this.failures.add(new Pair<String, String>(ipvFile.getName(), this.artList.getString(R.string.iwt_error_file_copy)));
                    continue;
                }

                StringBuilder error = new StringBuilder();
                // The third argument is false here, whereas the registration task passes true. On
                // failure, error holds the reason, which becomes the user-facing failure message.
                ArtInformation ipvInfo = ArtListActivity.createArtInformation(this.artList, ipvClonePath, false, error);
                if (ipvInfo == null)
                {
                    DebugLog.warn(ImportPaintVectorFileTask.TAG, "Can't create an art information:"+ ipvClonePath);

                    this.failures.add(new Pair<String, String>(ipvFile.getName(), error.toString()));
                    continue;
                }

                DebugLog.info(ImportPaintVectorFileTask.TAG, "Creating an art information is success:"+ ipvClonePath);
                artInfos.add(ipvInfo);
            }

            this.artList.fileLock.unlock();
            DebugLog.info(ImportPaintVectorFileTask.TAG, "Task end time:"+ (System.currentTimeMillis() - startTime) +"ms");
        }
        else
        {
            artInfos = null;
        }

        return artInfos;
    }


    /**
     * Adds the given clone art informations to the art list
     *
     * Must be called on the UI thread.
     *
     * @param artInfos The art information list which are importing is succeeded
     */
    protected void applyImportedArts(List<ArtInformation> artInfos)
    {
        // A null or empty result still falls through to re-enabling input below.
        if ((artInfos == null) || (artInfos.size() <= 0))
            ;   // None of the file is imported
        else
        {
            // The same list is appended to and then passed to updateArtInfoList before the table
            // is reloaded.
            this.artList.artInformationList.addAll(artInfos);
            this.artList.updateArtList(this.artList.artInformationList);

            // Refresh the table
            this.artList.refreshList();
            this.artList.updateViews();
        }

        // Undoes onPreExecute on every path.
        this.artList.isOperationEnabled = true;
        this.artList.artListView.setVisibleWaitIndicator(false);

        // The files that failed are listed with their reasons.
        if (!this.failures.isEmpty())
        {
            StringBuilder detail = new StringBuilder();
            for (Pair<String, String> failure : this.failures)
                detail.append('\n').append(failure.first).append(": ").append(failure.second);
            this.artList.showErrorMessage(this.artList.getString(R.string.art_list_import_file_fail).replace("###ERROR###", detail.toString()));
        }
    }
}
