package jp.ne.cytemex.ibispaintx.app.artlist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * ibisPaint vector file searching task
 *
 *     Do not execute this task with parameter.
 *     It has complicated processes and should be called in background like a task since it may take a time to process normally.
 *     Searches unregistered ipv files.
 */
public class SearchNewPaintVectorFileTask extends SearchPaintVectorFileTask {

    private static final String TAG = "SearchNewPaintVectorFileTask";

    final ArtListActivity artList;


    @Override
    protected void onCancelled(List<String> results) {
        onSearchCancelled(results);
    }


    @Override
    protected void onPostExecute(List<String> results) {
        onSearchFinished(results);
    }


    public SearchNewPaintVectorFileTask(ArtListActivity art)
    {
        super(art, "SearchNewPaintVectorFileTask");
        this.artList = art;
    }


    /**
     * Input and the wait indicator are left unchanged, so the list stays usable during this
     * search.
     */
    @Override
    protected void onPreExecute() {
        // No processing
    }


    @Override
    protected List<String> searchFiles()
    {
        List<String> foundNewFiles = null;

        // Checked here as well, so an unreachable directory stops before any listing.
        String externalFormalPath = this.artList.getVectorFileFolderPath();
        if (externalFormalPath == null)
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            return foundNewFiles;
        }

        // Names, without the extension, of every ipv file in the art directory.
        Set<String> foundRegisteredFiles = this.findFileNames();
        if (this.isCancelled())
        {
            DebugLog.info(TAG, "Task is cancelled.");

            foundNewFiles = null;
            return foundNewFiles;
        }
        else if (foundRegisteredFiles == null)
        {
            DebugLog.error(TAG, "Failed to enumerate vector files:"+ externalFormalPath);

            foundNewFiles = null;
            return foundNewFiles;
        }
        else if (foundRegisteredFiles.size() <= 0)
        {
            // An empty directory, a failure and no candidates all end as null. onSearchFinished
            // treats them all as "nothing new".
            DebugLog.info(TAG, "There are no new arts:"+ externalFormalPath);

            foundNewFiles = null;
            return foundNewFiles;
        }

        // Remove all of the registered ipv files in the artlist
        Set<String> registeredArtNames = new HashSet<String>(this.artList.artInformationList.size());
        // artInfoList is read here on the background thread while the file lock is held.
        for (ArtInformation artInfo : this.artList.artInformationList)
        {
            if (this.isCancelled())
            {
                DebugLog.info(TAG, "Task is cancelled.");

                foundNewFiles = null;
                return foundNewFiles;
            }

            registeredArtNames.add(artInfo.getArtName());
        }

        // Exact string match. A file is treated as registered only if its name without the
        // extension equals getArtName, case included.
        foundRegisteredFiles.removeAll(registeredArtNames);
        if (this.isCancelled())
        {
            DebugLog.info(TAG, "Task is cancelled.");

            foundNewFiles = null;
            return foundNewFiles;
        }
        else if (foundRegisteredFiles.size() <= 0)
        {
            DebugLog.info(TAG, "There are no new arts.");

            foundNewFiles = null;
            return foundNewFiles;
        }

        foundNewFiles = this.filterRegistrable(foundRegisteredFiles);
        if (this.isCancelled())
        {
            DebugLog.info(TAG, "Task is cancelled.");

            foundNewFiles = null;
            return foundNewFiles;
        }
        else if (foundNewFiles == null || foundNewFiles.size() <= 0)
        {
            DebugLog.warn(TAG, "There are no new arts which can be registered.");

            foundNewFiles = null;
            return foundNewFiles;
        }

        return foundNewFiles;
    }


    /**
     * Searches the names of the ipv files in the art directory
     *
     * @return The ipv file names without the extension
     */
    protected Set<String> findFileNames()
    {
        Set<String> foundRegisteredFiles = null;

        String externalFormalPath = this.artList.getVectorFileFolderPath();
        if (externalFormalPath == null)
        {
            DebugLog.error(TAG, "Can't access to the storage.");
        }
        else
        {
            File formalArtDir = new File(externalFormalPath);
            if (!formalArtDir.exists())     // Only if directory exists it can continue
                DebugLog.debug(TAG, "There is no directory:"+ externalFormalPath);
            else
            {
                File[] files = formalArtDir.listFiles();
                // An empty or unlistable directory leaves the result null, not an empty set.
                if (files == null || files.length <= 0)
                    DebugLog.debug(this.artList.logTag, "There are no items in the directory:"+ formalArtDir);
                else if (this.isCancelled())
                    ;       // Not processed
                else
                {
                    // Get extension ipv and transform all capitals
                    String extIpvUpperCase = ApplicationUtil.getArtVectorFileExtension().toUpperCase(Locale.US);

                    foundRegisteredFiles = new HashSet<String>(files.length);

                    for (File file : files)
                    {
                        if (this.isCancelled())
                        {
                            foundRegisteredFiles = null;
                            break;
                        }

                        // Ignore directories
                        if (!file.isFile())
                            continue;

                        // Get file name
                        String fileName = file.getName();

                        // Check the extension as ipv
                        if (!fileName.toUpperCase(Locale.US).endsWith(extIpvUpperCase))
                            continue;

                        // Register the file name without the extension
                        foundRegisteredFiles.add(fileName.substring(0, (fileName.length() - extIpvUpperCase.length())));
                    }
                }
            }
        }

        return foundRegisteredFiles;
    }


    /**
     * Filter files those are not suitable for the loading and would be registrable.
     * It could delete empty ipv files.
     *
     * @param foundNewItems The art names found in the art directory
     * @return The filtered file list
     */
    private List<String> filterRegistrable(Set<String> foundNewItems)
    {
        List<String> newFiles = null;

        if (foundNewItems == null)
            ;   // Searching files failed
        else if (foundNewItems.size() <= 0)
            newFiles = new ArrayList<String>(0);     // No importable files
        else
        {
            if (!ApplicationUtil.isStorageReadable())
            {
                DebugLog.error(TAG, "Can't access to the storage.");
            }
            else
            {
                // Remove unexpected files
                newFiles = new ArrayList<String>(foundNewItems.size());

                Iterator<String> iter =  foundNewItems.iterator();
                StringBuilder errorMessage = new StringBuilder();

                while (iter.hasNext())
                {
                    if (this.isCancelled())
                    {
                        newFiles = null;
                        break;
                    }

                    String artName = iter.next();

                    // Checks if the FileName is not null
                    if (artName == null)
                        continue;
                    else if (artName.startsWith("."))
                    {
                        DebugLog.info(TAG, "Filename starts with a dot character. Ignore this file: "+ artName);
                        continue;
                    }

                    String newItemPath = this.artList.getVectorFilePath(artName);
                    if (newItemPath == null)
                    {
                        DebugLog.error(TAG, "Can't access to the storage.");
                        // Drops every name already accepted. The file lock is still released by
                        // runTask.
                        return null;
                    }

                    File ipvFile = new File(newItemPath);
                    if (!ipvFile.exists())
                        DebugLog.warn(TAG, "Vector file doesn't exist: "+ newItemPath);
                    else if (ipvFile.length() <= 0)
                    {
                        DebugLog.warn(TAG, "Vector file is empty: "+ newItemPath);

                        // Empty files are deleted, not just skipped, so they are not found again
                        // by the next search.
                        if (!ipvFile.delete())
                            DebugLog.error(TAG, "Failed to remove an empty vector file: "+ newItemPath);
                    }
                    else
                    {
                        errorMessage.setLength(0);
                        // Passing false means damaged files still count as registrable.
                        // handleInvalidArt is called only when checkVectorFile wrote an error,
                        // which happens only on an I/O or native exception.
                        if (this.checkVectorFile(newItemPath, false, errorMessage))
                            newFiles.add(artName);
                        else if (errorMessage.length() > 0)
                            this.artList.handleInvalidArt(artName);
                    }
                }
            }
        }

        return newFiles;
    }


    /**
     * Additional processing this will be done after searching
     *
     * Must be called on the UI thread.
     *
     * @param results The found art names which can be registered
     */
    protected void onSearchFinished(List<String> results)
    {
        // Only this branch clears searchNewTask. When arts are found, the reference stays set
        // while registerNewArts runs.
        if ((results == null) || (results.size() <= 0))     // Not found the new ipv file
        {
            if (this.artList.searchNewTask == this)
                this.artList.searchNewTask = null;
        }
        else
        {
            // Register the found arts
            this.artList.registerNewArts(results);
        }
    }


    /**
     * Removes the task instance
     *
     * Must be called on the UI thread.
     *
     * @param results The found art names which can be registered
     */
    protected void onSearchCancelled(List<String> results)
    {
        // Cleared only if the activity still refers to this instance.
        if (this.artList.searchNewTask == this)
            this.artList.searchNewTask = null;
    }

}
