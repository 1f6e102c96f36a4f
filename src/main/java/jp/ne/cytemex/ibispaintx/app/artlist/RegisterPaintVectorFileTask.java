package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * ibisPaint vector file registration task
 *
 * It has complicated processes and should be called in background like a task since it may take a time to process normally.
 */
public class RegisterPaintVectorFileTask extends AsyncTask<String, Integer, List<ArtInformation>> {

    private static final String TAG = "RegisterPaintVectorFileTask";

    final ArtListActivity artList;


    /**
     * Do the registering of the files in the art directory
     *
     * @param artNames The art names to register
     */
    @Override
    protected List<ArtInformation> doInBackground(String... artNames) {
        return registerFiles(artNames);
    }


    /**
     * Adds the registered art informations to the art list
     *
     * @param results The art information list which are registered
     */
    @Override
    protected void onPostExecute(List<ArtInformation> results) {
        applyRegisteredArts(results);
    }


    public RegisterPaintVectorFileTask(ArtListActivity art)
    {
        super();
        this.artList = art;
    }


    @Override
    protected void onPreExecute() {
        // Disable user inputs
        this.artList.isOperationEnabled = false;
        this.artList.artListView.setVisibleWaitIndicator(true);
    }


    /**
     * Creates the art informations of the vector files of the given art names
     *
     * @param artNames The art names to register
     * @return The art information list which are registered
     */
    protected List<ArtInformation> registerFiles(String... artNames)
    {
        List<ArtInformation> artInfos = null;

        int numOfNames = (artNames != null? artNames.length : 0);
        if (numOfNames > 0)
        {
            // Check the possibility of the external storage writing
            if (!ApplicationUtil.isStorageWritable())
            {
                DebugLog.error(RegisterPaintVectorFileTask.TAG, "Can't write to the storage.");
                // Unlike the import task, no per-file failure is recorded. A null result leaves
                // the art list unchanged.
                return artInfos;
            }

            long startTime = System.currentTimeMillis();
            DebugLog.info(RegisterPaintVectorFileTask.TAG, "Task start");

            // Shares the file lock with the import and search tasks. Every return below must
            // release it.
            this.artList.fileLock.lock();

            artInfos = new ArrayList<ArtInformation>(numOfNames);
            // Always true for registration. The import task passes false in the same position.
            boolean adjustArtName = true;
            // One buffer is reused for every art and cleared before each createArtInformation
            // call.
            StringBuilder errorMessage = new StringBuilder();

            for (String artName : artNames)
            {
                String ipvFilePath = this.artList.getVectorFilePath(artName);
                if (ipvFilePath == null)
                {
                    DebugLog.error(RegisterPaintVectorFileTask.TAG, "Can't access to the storage.");
                    // If storage becomes unreachable, the whole batch is dropped, including arts
                    // already created, and null is returned.
                    artInfos = null;

                    this.artList.fileLock.unlock();
                    return artInfos;
                }

                File ipvFile = new File(ipvFilePath);
                // Missing or empty files are skipped without calling handleInvalidArt.
                if (!ipvFile.exists())
                {
                    DebugLog.warn(RegisterPaintVectorFileTask.TAG, "The vector file does not exist:"+ ipvFilePath);
                    continue;
                }
                else if (ipvFile.length() <= 0)
                {
                    DebugLog.warn(RegisterPaintVectorFileTask.TAG, "The vector file is empty:"+ ipvFilePath);
                    continue;
                }

                errorMessage.setLength(0);
                ArtInformation ipvInfo = ArtListActivity.createArtInformation(this.artList, ipvFilePath, adjustArtName, errorMessage);
                if (ipvInfo == null)
                {
                    DebugLog.warn(RegisterPaintVectorFileTask.TAG, "Can't create an art information:"+ ipvFilePath);
                    // Only files that exist and are non-empty, but can't be turned into an art
                    // information, reach handleInvalidArt.
                    this.artList.handleInvalidArt(artName);

                    continue;
                }

                DebugLog.info(RegisterPaintVectorFileTask.TAG, "Creating an art information is success:"+ ipvFilePath);
                artInfos.add(ipvInfo);
            }

            this.artList.fileLock.unlock();
            DebugLog.info(RegisterPaintVectorFileTask.TAG, "Task end time:"+ (System.currentTimeMillis() - startTime) +"ms");
        }

        return artInfos;
    }


    /**
     * Adds the registered art informations to the art list
     *
     * Must be called on the UI thread.
     *
     * @param artInfos The art information list which are registered
     */
    protected void applyRegisteredArts(List<ArtInformation> artInfos)
    {
        if ((artInfos == null) || (artInfos.size() <= 0))
            ;   // None of the file is registered
        else
        {
            this.artList.artInformationList.addAll(artInfos);
            this.artList.updateArtList(this.artList.artInformationList);

            // Refresh the table
            this.artList.refreshList();
            this.artList.updateViews();
        }

        this.artList.isOperationEnabled = true;
        this.artList.artListView.setVisibleWaitIndicator(false);

        // Clears the activity's reference only if it still points at this instance, so a newer
        // task stored there is kept.
        if (this.artList.registerTask == this)
            this.artList.registerTask = null;
    }
}
