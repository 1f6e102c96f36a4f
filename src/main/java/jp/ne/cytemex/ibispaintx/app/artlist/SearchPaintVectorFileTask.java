package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Base IPV search task
 */
public abstract class SearchPaintVectorFileTask extends AsyncTask<Void, Integer, List<String>>
{
    final ArtListActivity artList;
    private String logTag;


    @Override
    protected List<String> doInBackground(Void... params) {
        return this.runTask(params);
    }


    public SearchPaintVectorFileTask(ArtListActivity art, String tag)
    {
        super();
        this.artList = art;
        this.logTag = tag;
    }


    /**
     * Runs the file search while holding the file lock of the art list
     *
     * @return The found file list, or null if the task is cancelled or the search failed
     */
    protected List<String> runTask(Void... params)
    {
        List<String> foundFiles = null;

        long startTime = System.currentTimeMillis();
        DebugLog.info(this.logTag, "Task start");

        // Ensure that the file activity is not conflicting with the other threads
        try {
            // lockInterruptibly lets cancel(true) interrupt a wait on a lock held by another task.
            // In that case null is returned without the lock ever being held.
            this.artList.fileLock.lockInterruptibly();
        }
        catch (InterruptedException e) {
            DebugLog.warn(this.logTag, "Task is cancelled.");
            return foundFiles;
        }

        // A cancel that arrived while waiting is honoured before searching. The lock is released
        // on both branches.
        if (this.isCancelled())
        {
            DebugLog.info(this.logTag, "Task is cancelled.");

            this.artList.fileLock.unlock();
        }
        else
        {
            // searchFiles runs with the lock held and must not release it itself.
            foundFiles = this.searchFiles();

            this.artList.fileLock.unlock();
            DebugLog.info(this.logTag, "Task end time:"+ (System.currentTimeMillis() - startTime) +"ms");
        }

        return foundFiles;
    }


    /**
     * File search processing
     *
     * @return The file name list which are suitable for the searching target
     */
    protected abstract List<String> searchFiles();


    /**
     * Opens ipv file and check it is suitable for processing
     *
     * @param ipvFilePath ipv file path to open
     * @param enableRepair Whether a damaged vector file is treated as unsuitable
     * @param errorMessage The buffer to write the error message if could not open the vector file
     * @return Whether the art is opened and suitable for processing
     */
    protected boolean checkVectorFile(String ipvFilePath, boolean enableRepair, StringBuilder errorMessage)
    {
        boolean result = false;

        File file = new File(ipvFilePath);
        if (!file.exists())
            DebugLog.warn(this.logTag, "[checkArtPaintVectorFile] The vector file does not exist:"+ ipvFilePath);
        else if (file.length() <= 0)
            DebugLog.warn(this.logTag, "[checkArtPaintVectorFile] The vector file is empty:"+ ipvFilePath);
        else
        {
            try
            {
                // With enableRepair false, a true result is ignored and the file passes. With it
                // true, the file is rejected.
                boolean damageFixed = ArtListActivity.isVectorFileDamaged(this.artList, ipvFilePath, null, false);

                if (enableRepair && damageFixed)
                    DebugLog.warn(this.logTag, "The vector file is damaged:"+ ipvFilePath);
                else
                    result = true;
            }
            catch (IOException e)
            {
                DebugLog.error(this.logTag, "I/O error occurred:"+ ipvFilePath, e);

                // errorMessage may be null. Only the two exceptions write to it, so an empty
                // buffer after a false return means a missing, empty or damaged file.
                if (errorMessage != null)
                    errorMessage.append(ApplicationUtil.createExceptionErrorMessage("I/O error", e));
            }
            catch (NativeException e)
            {
                DebugLog.error(this.logTag, "A native error occurred:"+ ipvFilePath, e);

                if (errorMessage != null)
                    errorMessage.append(ApplicationUtil.getErrorMessageFromNativeException(e));

                // Reported with the fixed code 10, and only when the native exception carries
                // non-empty detail text.
                if ((e.getDetailMessage() != null) && (e.getDetailMessage().length() > 0))
                    VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
            }
        }

        return result;
    }
}
