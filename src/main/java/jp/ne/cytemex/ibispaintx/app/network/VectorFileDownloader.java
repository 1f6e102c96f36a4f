/*
 * Downloads vector files one at a time and copies each finished file, or a local file being
 * imported, into the collection or My Gallery folder, where it is entered in the shared art list
 * along with its thumbnail. downloadVectorFile puts an item in the queue and the ID map. The
 * Downloader callbacks then move it along: onStart makes it current, progress updates fill it in,
 * and completion, failure or cancel takes it out again. A finished file passes through
 * registerVectorFile, which checks the file, decides where it goes and copies it, then through
 * registerVectorFileToGallery, which writes the art information and the thumbnail. Listeners are
 * told of each step while the listener list is locked, and errors can also be shown on the UI
 * thread.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

public class VectorFileDownloader implements DownloadListener {
    private static final String TAG = "VectorFileDownloader";

    /**
     * Single shared instance, so every caller uses the same queue, ID map and listener list.
     */
    private static final VectorFileDownloader instance = new VectorFileDownloader();

    /**
     * Guarded by its own monitor. Callbacks are called from inside the iteration, so a listener
     * that adds or removes listeners during a callback changes the ArrayList while it is being
     * walked.
     */
    private List<VectorFileDownloadListener> listeners = new ArrayList<VectorFileDownloadListener>();
    /**
     * Items in the order they were enqueued. An item stays here until its completion, failure or
     * cancel callback, so the size includes the download in progress.
     */
    private Queue<DownloadItem> downloadQueue = new ConcurrentLinkedQueue<DownloadItem>();
    /**
     * Maps the Downloader task ID to its item, so onStart can find which item has begun.
     */
    private Map<Integer, DownloadItem> downloadsById = new ConcurrentHashMap<Integer, DownloadItem>();

    /**
     * The item whose onStart has arrived. Every later callback is checked against its task ID, and
     * the item is cleared once the download finishes, fails or is cancelled.
     */
    private DownloadItem currentDownload = null;

    /**
     * Only blocks the UI notifiers (ImportCompleteRunnable and ErrorNotifyRunnable). Listeners are
     * still called either way.
     */
    private boolean silentMode = false; //完了・エラー通知を出さないフラグ

    public static VectorFileDownloader getInstance() {
        return instance;
    }


    // Private constructor.
    private VectorFileDownloader() {
    }

    /**
     * Adding a listener that is already in the list (by equals) does nothing, so it is never
     * called twice for the same event.
     */
    public void addListener(VectorFileDownloadListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.indexOf(listener) == -1) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(VectorFileDownloadListener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Starts one download into the collection. A bad URI or storage that cannot be read or written
     * is only logged, and no listener is told.
     */
    public void downloadVectorFile(String vectorFileUrl) {
        DownloadItem downloadItem = new DownloadItem(this);
        downloadItem.setCategory(ArtListViewMode.Collection);
        downloadItem.setUrl(vectorFileUrl);

        URI uri = null;
        try {
            uri = new URI(vectorFileUrl);
        }
        catch (URISyntaxException e) {
            DebugLog.error(TAG, "Invalid uri:" + vectorFileUrl, e);
            return;
        }

        // The file goes to the cache directory first and is copied to its gallery folder only
        // after it has been checked in registerVectorFile.
        String savePath = ApplicationUtil.getCacheDirectoryPath();
        if (savePath == null) {
            DebugLog.error(TAG, "Can't access to the storage.");
            return;
        }

        if (!ApplicationUtil.isStorageWritable()) {
            DebugLog.error(TAG, "Can't write to the storage.");
            return;
        }

        // The task is enqueued but not started yet, so the item can be stored under its ID before
        // any callback looks it up.
        Downloader downloader = Downloader.getInstance();
        int taskId = downloader.enqueueFileDownload(uri, savePath, this);
        downloadItem.setTaskId(taskId);
        // Both the queue and the map must hold the item before startTask, or onStart would find
        // nothing and the download would never become current.
        downloadQueue.add(downloadItem);
        downloadsById.put(taskId, downloadItem);

        downloader.startTask(taskId);
    }

    /**
     * Runs the same steps as a finished download, but with an empty URL and My Gallery as the
     * target. The result is dropped, so no success listeners or completion notice follow.
     */
    public void importToMyGallery(String vectorFilePath) {
        registerVectorFile("", vectorFilePath, ArtListViewMode.MyGallery);
    }

    /**
     * Only asks the Downloader to cancel. The queue and map are tidied up later in onCancel, if
     * that callback arrives for the current task.
     */
    public void cancelCurrentDownload() {
        DownloadItem item = currentDownload;
        if (item != null) {
            Downloader.getInstance().cancelTask(item.getTaskId());
        }
    }

    /**
     * Queued items are forgotten at once. A later onStart for one of them finds nothing in the
     * map, so it never becomes current and its callbacks are ignored.
     */
    public void cancelAll() {
        DownloadItem item = currentDownload;
        if (item != null) {
            Downloader.getInstance().cancelTask(item.getTaskId());
        }
        downloadsById.clear();
        downloadQueue.clear();

    }

    /**
     * Counts the running download as well as the waiting ones, since the running item leaves the
     * queue only when it ends.
     */
    public int getPendingCount() {
        return downloadQueue.size();
    }

    public List<String> getPendingUrls() {
        List<String> result = new ArrayList<String>(downloadQueue.size());
        for (DownloadItem item : downloadQueue) {
            result.add(item.getUrl());
        }

        return result;
    }

    /**
     * Applies to every later notice, including the one for a download already in progress.
     */
    public void setSilentMode(boolean silent){
        silentMode = silent;
    }

    @Override
    public void onStart(int taskId) {
        DebugLog.debug(TAG, "onDonwloadStart:" + taskId);

        // The taskId value is the ID returned by enqueueFileDownload. The item must already be in
        // downloadsById under that ID, or this download never becomes current.
        DownloadItem currentItem = downloadsById.get(taskId);
        if (currentItem != null) {
            // From here on, only callbacks that carry this task ID are acted on.
            currentDownload = currentItem;
            synchronized (listeners) {
                // Listeners run on the thread that calls onStart, while this list stays locked.
                for (VectorFileDownloadListener listener : listeners) {
                    listener.onDownloadStart(currentDownload.getUrl());
                }
            }
        }
    }

    @Override
    public void onFileNameDecided(int taskId, String filename){
        DebugLog.debug(TAG, "onDownloadFileNameDecision:" + taskId + " fileName:" + filename);

        // Callbacks only act on the item that onStart made current. Events for any other task ID
        // are logged and otherwise ignored.
        if (currentDownload != null && currentDownload.getTaskId() == taskId) {
            // The title stays on the item, so later progress reports can pass it along.
            currentDownload.setTitle(filename);
            synchronized (listeners) {
                for (VectorFileDownloadListener listener : listeners) {
                    listener.onDownloadFileNameDecided(currentDownload.getUrl(), currentDownload.getTitle());
                }
            }
        }
    }

    @Override
    public void onProgress(int taskId, long receivedBytes, long totalBytes) {
        if (currentDownload != null && currentDownload.getTaskId() == taskId) {
            // Both byte counts are stored on the item before listeners hear of them, so each
            // listener gets the same values.
            currentDownload.setReceivedBytes(receivedBytes);
            currentDownload.setTotalBytes(totalBytes);
            synchronized (listeners) {
                for (VectorFileDownloadListener listener : listeners) {
                    listener.onDownloadProgress(
                            currentDownload.getUrl(),
                            currentDownload.getTitle(),
                            currentDownload.getReceivedBytes(),
                            currentDownload.getTotalBytes());
                }
            }
        }
    }

    @Override
    public void onDataComplete(int taskId, byte[] data) {
        DebugLog.warn(TAG, "onDownloadSuccess Not implemented.");
    }

    @Override
    public void onFileComplete(int taskId, String filePath) {
        DebugLog.debug(TAG, "onDownloadSuccess:" + taskId + " filePath:" + filePath);

        if (currentDownload != null && currentDownload.getTaskId() == taskId) {
            // Drops the head of the queue, so the pending count falls by one, and removes the item
            // from the map by its own ID.
            downloadQueue.poll();
            downloadsById.remove(currentDownload.getTaskId());
            DownloadItem downloadItem = currentDownload;
            currentDownload = null;
            // The finished file is registered here from filePath. Before this call the item is
            // already out of the queue, the map and currentDownload, so any later callback with
            // this task ID is ignored.
            boolean result = registerVectorFile(downloadItem.getUrl(), filePath, downloadItem.getCategory());

            // When registering fails, registerVectorFile has already called notifyError, so only a
            // success gets here. That includes a collection download skipped because an equal or
            // newer copy was already there.
            if (result) {
                synchronized (this.listeners) {
                    Iterator<VectorFileDownloadListener> iter = this.listeners.iterator();
                    while (iter.hasNext()) {
                        VectorFileDownloadListener listener = iter.next();
                        // A listener for which onDownloadSuccess returns true is taken out of the
                        // list, so it is told of at most one finished download.
                        if (listener.onDownloadSuccess(downloadItem.getUrl(), filePath)) {
                            iter.remove();
                        }
                    }
                }

                // The completion notice appears only after the last queued download. Example: with
                // three URLs queued, the first two finishes leave the queue non-empty and only the
                // third shows it.
                if (this.downloadQueue.isEmpty() && !silentMode) {
                    Runnable notifier = new ImportCompleteRunnable(this);
                    // ImportCompleteRunnable runs at once when already on the UI thread; otherwise
                    // it is posted to the main looper.
                    if (ApplicationUtil.isUIThread()) {
                        notifier.run();
                    }
                    else {
                        Handler handler = new Handler(IbisPaintApplication.getInstance().getApplicationContext().getMainLooper());
                        handler.post(notifier);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int taskId, String message) {
        DebugLog.error(TAG, "onDownloadFailure:" + taskId + " error:" + message);
        // The bookkeeping is the same as in onFileComplete, but nothing is registered. Listeners
        // and the optional dialog hear of the error through notifyError.
        if (currentDownload != null && currentDownload.getTaskId() == taskId) {
            downloadQueue.poll();
            downloadsById.remove(currentDownload.getTaskId());
            DownloadItem downloadItem = currentDownload;
            currentDownload = null;
            notifyError(downloadItem.getUrl(), message);
        }
    }

    @Override
    public void onCancel(int taskId) {
        DebugLog.error(TAG, "onDownloadCancel:" + taskId);
        // There is no UI notice for a cancel; only listeners are told.
        if (currentDownload != null && currentDownload.getTaskId() == taskId) {
            downloadQueue.poll();
            downloadsById.remove(currentDownload.getTaskId());
            DownloadItem downloadItem = currentDownload;
            currentDownload = null;

            synchronized (this.listeners) {
                Iterator<VectorFileDownloadListener> iter = this.listeners.iterator();
                while (iter.hasNext()) {
                    VectorFileDownloadListener listener = iter.next();
                    // Listeners for which onDownloadCancel returns true are removed once the
                    // download is cancelled.
                    if (listener.onDownloadCancel(downloadItem.getUrl())) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Checks the file, reads its metadata, picks the target folder and file name by mode, settles
     * any clash with a file already there, then copies and deletes the source. Returns false after
     * an error has been reported, and true either when the art is registered or when a collection
     * copy was skipped as not newer.
     */
    private boolean registerVectorFile(String url, String vectorFilePath, ArtListViewMode mode) {
        DebugLog.debug(TAG, "registerVectorFile start url:" + url + " vectorFilePath:" + vectorFilePath);

        // A null or empty path stops here, before the file is ever touched.
        if (vectorFilePath == null || vectorFilePath.length() <= 0) {
            notifyError(url, "Parameter vectorFilePath is empty.");
            return false;
        }

        boolean result = validateVectorFile(url, vectorFilePath);
        if (!result) {
            return false;
        }

        // The art name and ID from this metadata decide the output path and how a clash is settled
        // below.
        ArtMetaInformation paintVector = readArtMetaInformation(url, vectorFilePath);
        if (paintVector == null) {
            return false;
        }

        String directory = null;
        // Any mode other than MyGallery uses the collection folder. The same default shows up in
        // the path, lookup and thumbnail choices further down.
        switch(mode){
            case MyGallery:
                directory = ApplicationUtil.getMyGalleryVectorFileFolderPath();
                break;
            default:
                directory = ApplicationUtil.getCollectionVectorFileFolderPath();
                break;
        }
        if (directory == null) {
            DebugLog.error(TAG, "Can't access to the storage.");
            notifyError(url, ApplicationUtil.getStorageUnreadableMessage());
            return false;
        }

        if (!ApplicationUtil.isStorageWritable()) {
            DebugLog.error(TAG, "Can't write to the storage.");
            notifyError(url, ApplicationUtil.getStorageUnwritableMessage());
            return false;
        }

        // When the folder cannot be made, the downloaded source file is deleted too, so a failed
        // import leaves no stray copy behind.
        File dir = new File(directory);
        if (!dir.exists()) {
            DebugLog.debug(TAG, "Create the gallery directory;" + directory);
            result = dir.mkdirs();
            if (!result) {
                DebugLog.error(TAG, "Can't create the directory:" + directory);
                File vectorFile = new File(vectorFilePath);
                result = vectorFile.delete();
                if (!result) {
                    DebugLog.warn(TAG, "Failed to delete the vector file:" + vectorFilePath);
                }

                Context d = IbisPaintApplication.getInstance().getApplicationContext();
                notifyError(url,StringResource.getInstance().getText("Iwt_Error_File_Create_Directory"));
                return false;
            }
        }

        // The output file is named after the art name stored in the file, not after the name it
        // was downloaded under.
        String outputFilePath = null;
        switch(mode){
            case MyGallery:
                outputFilePath = ApplicationUtil.getMyGalleryVectorFilePath(paintVector.getArtName());
                break;
            default:
                outputFilePath = ApplicationUtil.getCollectionVectorFilePath(paintVector.getArtName());
                break;
        }
        if (outputFilePath == null) {
            DebugLog.error(TAG, "Can't access to the storage.");
            notifyError(url, ApplicationUtil.getStorageUnreadableMessage());
            return false;
        }

        if (!ApplicationUtil.isStorageWritable()) {
            DebugLog.error(TAG, "Can't write to the storage.");
            notifyError(url, ApplicationUtil.getStorageUnwritableMessage());
            return false;
        }

        // An existing file at that path is handled in one of three ways: a file that cannot be
        // read is deleted and overwritten; a My Gallery import always gets a new unique path; and
        // a collection file is compared by art ID and then by last edit date.
        File outputFile = new File(outputFilePath);
        if (outputFile.exists()) {
            DebugLog.debug(TAG, "Output file exists:" + outputFilePath);

            // A null here also makes readArtMetaInformation report an error to the listeners, even
            // though the import goes on.
            ArtMetaInformation outputArt = readArtMetaInformation(url, outputFilePath);
            if (outputArt == null) {
                DebugLog.debug(TAG, "Output file is damaged, delete it.");
                result = outputFile.delete();
                if (!result) {
                    DebugLog.warn(TAG, "Can't delete a file:" + outputFilePath);
                }
            }
            else {
                if(mode == ArtListViewMode.MyGallery){ //マイギャラリーへのインポートの場合
                    //常に新しいファイルパスを作る
                    outputFilePath = ApplicationUtil.createUniqueIdentifierIpvFilePath(outputFilePath);
                    DebugLog.debug(TAG, "Output file will be imported to the My Gallery. Create new file path:" + outputFilePath);
                }else{
                    //アートIDが異なる場合は新しいファイルとして
                    //（同じ場合は日付比較）
                    if (paintVector.getArtId().equals(outputArt.getArtId())) {
                        // Times are in milliseconds. Existing 1000 and downloaded 1000 counts as
                        // not newer, so the download is deleted and the old file is kept. A
                        // downloaded 1500 replaces the old file.
                        if (paintVector.getLastEditDate().getTime() <= outputArt.getLastEditDate().getTime()) {
                            DebugLog.debug(TAG, "Downloaded file is same as ouput file. delete downloaded file.");
                            File downloaded = new File(vectorFilePath);
                            result = downloaded.delete();
                            if (!result) {
                                DebugLog.warn(TAG, "Can't delete a file:" + vectorFilePath);
                            }

                            // Returns true without touching the gallery entry. The caller treats
                            // the download as successful and tells the listeners so.
                            return true;
                        } else {
                            DebugLog.debug(TAG, "Downloaded file is updated. delete ouput file.");
                            result = outputFile.delete();
                            if (!result) {
                                DebugLog.warn(TAG, "Can't delete a file:" + outputFilePath);
                            }
                        }
                    } else {
                        // Same file name but a different art ID means a different work, so both
                        // are kept under separate paths.
                        outputFilePath = ApplicationUtil.createUniqueIdentifierIpvFilePath(outputFilePath);
                        DebugLog.debug(TAG, "Output file is other art work. Create new file path:" + outputFilePath);
                    }
                }
            }
        }

        // When the copy fails, the source is deleted and a copy error is reported; the output path
        // is left as the copy left it.
        result = FileUtil.copyFile(vectorFilePath, outputFilePath, false);
        if (!result)
        {
            DebugLog.error(TAG, "Failed to copy file from:" + vectorFilePath + " to:" + outputFilePath);

            File vectorFile = new File(vectorFilePath);
            result = vectorFile.delete();
            if (!result) {
                DebugLog.warn(TAG, "Failed to delete the vector file:" + vectorFilePath);
            }

            Context d = IbisPaintApplication.getInstance().getApplicationContext();
            notifyError(url, d.getString(R.string.iwt_error_file_copy));
            return false;
        }

        // Once the copy succeeds, the cache or source file is removed. Failing to delete it is
        // only logged.
        File downloaded = new File(vectorFilePath);
        result = downloaded.delete();
        if (!result) {
            DebugLog.warn(TAG, "Failed to delete the vector file:" + vectorFilePath);
        }

        // The outcome now rests on registering the copied file; the source file is already gone.
        return registerVectorFileToGallery(url, outputFilePath, mode);
    }

    /**
     * A missing file and a zero-length file are reported with different messages, both before the
     * native reader opens the file.
     */
    private boolean validateVectorFile(String url, String vectorFilePath) {
        Context context = IbisPaintApplication.getInstance().getApplicationContext();
        File vectorFile = new File(vectorFilePath);
        if (!vectorFile.exists()) {
            DebugLog.error(TAG, "Vector file does not exist:" + vectorFilePath);

            notifyError(url, context.getString(R.string.download_error_file_not_found));
            return false;
        }

        if (vectorFile.length() <= 0) {
            DebugLog.error(TAG, "Vector file is empty:" + vectorFilePath);

            notifyError(url,StringResource.getInstance().getText("Download_Error_File_Damaged"));
            return false;
        }

        return true;
    }

    /**
     * Opens the file through the native invoker, refuses files marked damaged but not fixed, and
     * returns the metadata. Every failure reports an error and returns null, and the handle is
     * closed in finally whenever one was opened.
     */
    private ArtMetaInformation readArtMetaInformation(String url, String vectorFilePath) {
        IbisPaintApplication application = IbisPaintApplication.getInstance();
        Context context = application.getApplicationContext();

        NativeInvoker invoker = null;
        int handle = -1;
        try {
            invoker = NativeInvoker.getInvoker();
            // A handle of -1 means the open failed. The finally block uses the same value to
            // decide whether there is anything to close.
            handle = invoker.openPaintVectorFile(vectorFilePath, null, false);
            if (handle == -1) {
                DebugLog.error(TAG, "[readArtMetaInformationFromPaintVectorFile] Can't open the vector file:" + vectorFilePath);

                notifyError(url,StringResource.getInstance().getText("Download_Error_File_Damaged"));
                return null;
            }

            ArtVectorFileInformation information = invoker.readPaintVectorFileInformation(handle);
            // A damaged file that the reader managed to fix is still accepted.
            if (information == null || (information.isDamaged() && !information.isFixed())) {
                DebugLog.error(TAG, "[readArtMetaInformationFromPaintVectorFile] Can't read the information of the vector file:" + vectorFilePath);

                notifyError(url,StringResource.getInstance().getText("Download_Error_File_Damaged"));
                return null;
            }

            if (information.isDamaged() && !information.isFixed()) {
                DebugLog.error(TAG, "[readArtMetaInformationFromPaintVectorFile] The vector file is damaged:" + vectorFilePath);

                notifyError(url,StringResource.getInstance().getText("Download_Error_File_Damaged"));
                return null;
            }

            ArtMetaInformation result = invoker.readArtMetaInformationFromPaintVectorFile(handle);
            if (result == null) {
                DebugLog.error(TAG, "[readArtMetaInformationFromPaintVectorFile] Can't read the meta information from the vector file:" + vectorFilePath);

                notifyError(url,StringResource.getInstance().getText("Download_Error_File_Damaged"));
                return null;
            }

            return result;
        }
        catch (IOException e) {
            DebugLog.error(TAG, "An I/O error occurred: " + vectorFilePath, e);

            notifyError(url, ApplicationUtil.createExceptionErrorMessage("I/O error. ", e));
        }
        catch (NativeException e) {
            DebugLog.error(TAG, "A native exception occurred: " + vectorFilePath, e);

            notifyError(url, ApplicationUtil.getErrorMessageFromNativeException(e));

            // The detail message goes to the fix log reporter only when it is non-empty.
            if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
                VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
            }
        }
        finally {
            // Closes on every path out of the try, including the early returns, as long as the
            // open succeeded. A close error is only logged.
            if (invoker != null && handle != -1) {
                try {
                    invoker.closePaintVectorFile(handle);
                }
                catch (NativeException e) {
                    DebugLog.info(TAG, "closePaintVectorFile() failed.", e);
                }
            }
        }

        return null;
    }

    /**
     * Listeners hear of the error first. The error dialog is then shown at once on the UI thread,
     * or posted to the main looper from other threads, and only when not in silent mode.
     */
    private void notifyError(String url, String error) {
        DebugLog.error(TAG, "notifyError url:" + url + " error:" + error);

        synchronized (this.listeners) {
            Iterator<VectorFileDownloadListener> iter = this.listeners.iterator();
            while (iter.hasNext()) {
                VectorFileDownloadListener listener = iter.next();
                // Listeners for which onDownloadFailure returns true are dropped after being told
                // of the error.
                if (listener.onDownloadFailure(url, error)) {
                    iter.remove();
                }
            }
        }

        if (!silentMode) {
            Runnable notifier = new ErrorNotifyRunnable(this, error);
            if (ApplicationUtil.isUIThread()) {
                notifier.run();
            } else {
                Handler handler = new Handler(IbisPaintApplication.getInstance().getApplicationContext().getMainLooper());
                handler.post(notifier);
            }
        }
    }



    /**
     * Finds or creates the art information entry under the file's base name, brings the name
     * stored in the file into line with it, copies the metadata fields over, makes the thumbnail,
     * and hands the edited list back to the shared configurations. When the open or the metadata
     * read fails, it returns false without telling the listeners.
     */
    private boolean registerVectorFileToGallery(String url, String vectorFilePath, ArtListViewMode mode) {
        IbisPaintApplication application = IbisPaintApplication.getInstance();
        Context context = application.getApplicationContext();
        // The name comes from the output path, which may be a unique path made above, so it can
        // differ from the name stored inside the file.
        String artName = ApplicationUtil.getNonExtentionIPVNameFromPath(vectorFilePath);
        if (artName == null || artName.length() <= 0) {
            DebugLog.error(TAG, "[registerVectorFileToGallery] ArtName is invalid.");

            notifyError(url,StringResource.getInstance().getText("Error"));
            return false;
        }

        // A match by name means the existing entry is updated in place rather than added again.
        ArtInformation artInformation = findArtInformation(artName, mode);

        int handle = -1;
        NativeInvoker invoker = null;
        try {
            invoker = NativeInvoker.getInvoker();
            handle = invoker.openPaintVectorFile(vectorFilePath, artInformation, false);
            if (handle == -1) {
                DebugLog.error(TAG, "[registerVectorFileToGallery] Can't open the vector file:" + vectorFilePath);

                return false;
            }

            ArtMetaInformation metaInformation = invoker.readArtMetaInformationFromPaintVectorFile(handle);
            if (metaInformation == null) {
                DebugLog.error(TAG, "[registerVectorFileToGallery] Can't read the meta information from the vector file:" + vectorFilePath);

                return false;
            }

            // A new entry is added to a copy of the list for its mode and stored. For modes other
            // than Collection and MyGallery, it is filled in but not added to any list.
            if (artInformation == null) {
                DebugLog.debug(TAG, "Create art information.");
                artInformation = new ArtInformation();

                SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
                if(mode == ArtListViewMode.Collection) {
                    List<ArtInformation> artInformationList = new ArrayList<ArtInformation>(configurations.getLocalArtInfoArray());
                    artInformationList.add(artInformation);
                    configurations.setLocalArtInfoArray(artInformationList);
                } else if(mode == ArtListViewMode.MyGallery) {
                    List<ArtInformation> artInformationList = new ArrayList<ArtInformation>(configurations.getArtInfoArray());
                    artInformationList.add(artInformation);
                    configurations.setArtInfoArray(artInformationList);
                }
            }

            boolean needWrite = false;
            // The name inside the file is rewritten only when it differs from the file name, which
            // keeps the file's metadata in step with its path.
            if (!artName.equals(metaInformation.getArtName())) {
                metaInformation.setArtName(artName);
                needWrite = true;
            }

            artInformation.setArtName(artName);
            artInformation.setArtDirection(metaInformation.getArtDirection());
            artInformation.setStartDate(metaInformation.getStartDate());
            artInformation.setLastEditDate(metaInformation.getLastEditDate());
            artInformation.setCanvasBackgroundColor(metaInformation.getCanvasBackgroundColor());
            artInformation.setWidth(metaInformation.getWidth());
            artInformation.setHeight(metaInformation.getHeight());
            artInformation.setArtistName(metaInformation.getArtistName());

            // The download date is taken from the copied file's modification time.
            File vectorFile = new File(vectorFilePath);
            artInformation.setDownloadDate(new Date(vectorFile.lastModified()));

            if (needWrite) {
                invoker.writeArtMetaInformationToPaintVectorFile(handle, metaInformation);
            }

            // The thumbnail also sets the entry's thumbnail size, so the list is handed back to
            // the configurations only after that.
            createArtThumbnail(invoker, handle, artInformation, mode);
            SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
            // The same list object is passed back to its setter so that the fields changed in
            // place above are handed over as well.
            switch(mode){
                case MyGallery:
                    configurations.setArtInfoArray(configurations.getArtInfoArray());
                    break;
                case Collection:
                    configurations.setLocalArtInfoArray(configurations.getLocalArtInfoArray());
                    break;
                default:
                    break;
            }
            return true;
        }
        catch (IOException e) {
            DebugLog.error(TAG, "I/O error occurred.", e);

            notifyError(url, ApplicationUtil.createExceptionErrorMessage("I/O error.", e));
        }
        catch (NativeException e) {
            DebugLog.error(TAG, "A native exception occurred.", e);

            notifyError(url, ApplicationUtil.getErrorMessageFromNativeException(e));

            if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
                VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
            }
        }
        finally {
            if (invoker != null && handle != -1) {
                try {
                    invoker.closePaintVectorFile(handle);
                }
                catch (NativeException e) {
                    DebugLog.info(TAG, "closePaintVectorFile() failed.", e);
                }
            }
        }

        return false;
    }

    /**
     * Returns the first entry with exactly this name. Returns null for an empty name or when
     * nothing matches.
     */
    protected ArtInformation findArtInformation(String artName, ArtListViewMode mode) {
        if (artName == null || artName.length() <= 0) {
            return null;
        }

        List<ArtInformation> artInformationList = null;
        switch(mode){
            case MyGallery:
                artInformationList = SharedConfigurations.migrateConfigurations().getArtInfoArray();
                break;
            default:
                artInformationList = SharedConfigurations.migrateConfigurations().getLocalArtInfoArray();
                break;
        }
        // A mode other than MyGallery searches the collection list.
        for (ArtInformation artInformation : artInformationList) {
            if (artName.equals(artInformation.getArtName())) {
                return artInformation;
            }
        }

        return null;
    }

    /**
     * Makes the thumbnail natively and records its pixel size. A missing path gives up with no
     * thumbnail, and an out-of-memory error while decoding leaves the size unset.
     */
    private void createArtThumbnail(NativeInvoker invoker, int handle, ArtInformation artInformation,ArtListViewMode mode) {
        String thumbnailPath = null;
        switch(mode){
            case MyGallery:
                thumbnailPath = ApplicationUtil.getMyGalleryThumbnailPath(artInformation.getArtName());
                break;
            default:
                thumbnailPath = ApplicationUtil.getCollectionThumbnailPath(artInformation.getArtName());
                break;
        }
        if (thumbnailPath == null) {
            DebugLog.error(TAG, "[createArtThumbnailImage] Can't access to the storage.");
            return;
        }

        // When the native thumbnail fails, a transparent image is made in its place.
        boolean result = invoker.createThumbnailImageFromPaintVectorFile(handle, thumbnailPath);
        if (!result) {
            DebugLog.error(TAG, "[createArtThumbnailImage] Can't create the thumbnail image:" + artInformation.getArtName());
            ApplicationUtil.createArtTransparentThumbnailImage(mode, artInformation);
        } else {
            File thumbnailFile = new File(thumbnailPath);
            // A thumbnail file that is missing, empty or cannot be decoded skips to the
            // transparent fallback at the end.
            if (thumbnailFile.exists() && thumbnailFile.length() > 0) {
                // 画像の情報を取得
                try {
                    Bitmap src = BitmapFactory.decodeFile(thumbnailPath);
                    if (src != null) {
                        artInformation.setThumbnailWidth(src.getWidth());
                        artInformation.setThumbnailHeight(src.getHeight());

                        src.recycle();
                        return;
                    }
                } catch ( java.lang.OutOfMemoryError e) {
                    DebugLog.error(TAG, "A memory error occurred.", e);
                    return;
                }

            }
            // Reached when the file is missing or empty, or when decodeFile returned null.
            ApplicationUtil.createArtTransparentThumbnailImage(mode, artInformation);
        }
    }
}
