/*
 * Moves the saved art data and its side folders between internal and external storage on a
 * background thread, and undoes partial work when a step fails. doInBackground pauses the vector
 * file downloader, then calls changeStorageWithArts or changeStorageWithoutArts according to the
 * moveArts flag, then queues the paused downloads again. The art path checks that storage is
 * writable and creates the target directories. It then copies each My Gallery and Collection art,
 * then the crash dumps and vector file fix logs. Only after every copy and a final cancel check
 * does it delete the source side and save the configuration. setDirection must be called before
 * execute; a null direction fails the task at once.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.VectorFileDownloader;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

/**
 * Moves the app's saved data between internal and external storage as set by the direction, off
 * the UI thread. The listener gets onChangeStorageStarted before the move, and
 * onChangeStorageSucceeded, onChangeStorageFailed or onChangeStorageCancelled after it. The
 * configuration is saved only once the target side is in place.
 */
public class ChangeSaveStorageTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Source of the localized strings read with getString for the create-directory and copy-file
     * messages. The no-argument constructor leaves it null.
     */
    private Context context;
    /**
     * Receives the start, success, failure and cancel callbacks. Every call site checks it for
     * null, so a task without a listener still runs the move but reports nothing.
     */
    private ChangeSaveStorageListener listener;
    /**
     * Set by setDirection before execute. Internal2External makes useExternal true in every
     * helper; any other value makes it false. The deleteSource and deleteTarget helpers act only
     * on the two named values.
     */
    private MoveDirection direction;
    /**
     * When true, the art files and side folders are copied and the lists rewritten with target
     * names. When false, only the target directories are created and both art lists are emptied.
     */
    private boolean moveArts;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onChangeResult.
     * A null value means no failure text has been set. onPreExecute resets it before the run
     * starts.
     */
    private String errorMessage;
    
    
    /**
     * Builds a task with no context and no listener. The direction still has to be set before
     * execute.
     */
    public ChangeSaveStorageTask()
    {
        this(null, null);
    }
    
    /**
     * Neither argument is checked here. The direction starts null and moveArts starts false, so a
     * caller that sets only the direction gets the move without art files.
     */
    public ChangeSaveStorageTask(Context context, ChangeSaveStorageListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.errorMessage = null;
        this.direction = null;
        this.moveArts = false;
    }
    
    
    /**
     * Must be called before execute. doInBackground reads the field, and every helper recomputes
     * useExternal from the value passed down to it.
     */
    public void setDirection(MoveDirection direction)
    {
        this.direction = direction;
    }
    
    /**
     * Chooses changeStorageWithArts when true and changeStorageWithoutArts when false in
     * doInBackground.
     */
    public void setMoveArts(boolean moveArts)
    {
        this.moveArts = moveArts;
    }
    
    
    /**
     * Runs on the UI thread before doInBackground, so the listener hears the start before any
     * download is stopped or any file is touched.
     */
    @Override
    protected void onPreExecute() {
        // 実行前処理
        this.errorMessage = null;
        if(this.listener != null)
        {
            this.listener.onChangeStorageStarted();
        }
    }
    
    /**
     * Runs on the worker thread. The returned Boolean goes to onPostExecute, or to onCancelled if
     * cancel was requested. It is true only when a direction was set, no cancel came before the
     * move began, and the chosen change method returned true.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // 実行処理
        boolean result = false;
        
        // A set direction runs the whole sequence: pause downloads, log, move, log, resume
        // downloads.
        if(this.direction != null)
        {
            final String TAG = "ChangeSaveStorageTask";
            boolean changeStorageResult = false;
            DebugLog.info(TAG, "Task start");
            // Start time for the elapsed-time line logged at the end of this branch.
            long startTime = System.currentTimeMillis();
            
            // The pending URLs are taken before cancelAll; after cancelAll there would be nothing
            // left to restart. They are queued again at the end of this branch whether the move
            // succeeds, fails or is cancelled.
            VectorFileDownloader downloader = VectorFileDownloader.getInstance();
            List<String> downloadUrlList = downloader.getPendingUrls();
            
            DebugLog.debug(TAG, "DownloadUrlList.size:" + downloadUrlList.size());
            
            
            // すべてのダウンロード停止
            downloader.cancelAll();
            DebugLog.debug(TAG, "All download cancelled.");
            
            
            // Logs both storages before the move; the matching call after the move lets the two
            // listings be compared.
            logStorageDirectories();
            
            
            // A cancel that arrived while downloads were being stopped skips the move. result
            // stays false, and AsyncTask then calls onCancelled instead of onPostExecute.
            if(!this.isCancelled())
            {
                // This local buffer shadows the field. The helpers append user-facing text to it,
                // and that text is copied to the field only on a failure that is not a cancel.
                StringBuffer errorMessage = new StringBuffer();
                
                if(this.moveArts)
                {
                    changeStorageResult = changeStorageWithArts(this.direction, errorMessage);
                }
                else
                {
                    changeStorageResult = changeStorageWithoutArts(this.direction, errorMessage);
                }
                
                
                // Checked after the move because the helpers poll isCancelled themselves and
                // return false when they stop. A cancel is only logged, so the field errorMessage
                // stays null and onCancelled reports it.
                if(this.isCancelled())
                {
                    DebugLog.warn(TAG, "Task was cancelled.");
                }
                else if(!changeStorageResult)
                {
                    DebugLog.error(TAG, "Task was failed.");
                    
                    if(errorMessage.length() > 0)
                    {
                        // Text appended by the failing step becomes the message later passed to
                        // onChangeStorageFailed.
                        this.errorMessage = errorMessage.toString();
                    }
                    else
                    {
                        // A failure that appended no text still gets a message for
                        // onChangeStorageFailed in onChangeResult.
                        this.errorMessage = this.context.getString(R.string.unknown);
                    }
                }
                
                // Assigned even when a cancel came during the move. AsyncTask still routes a
                // cancelled task to onCancelled, so this value then goes unused by the listener.
                result = changeStorageResult;
            }
            else
            {
                DebugLog.warn(TAG, "Task was cancelled.");
            }
            
            
            // Second listing, taken after the move or its rollback, on both the cancel path and
            // the normal path.
            logStorageDirectories();
            
            
            // ダウンロード再開
            for (String url : downloadUrlList) {
                DebugLog.debug(TAG, "Restart download url:" + url);
                downloader.downloadVectorFile(url);
            }
            
            // Elapsed time covers download handling, both listings and the move itself.
            DebugLog.info(TAG, "Task end time:" + (System.currentTimeMillis() - startTime) + "ms");
        }
        else
        {
            // With no direction, nothing is moved and the downloader is not touched. result stays
            // false, so onChangeStorageFailed receives the invalid-parameter text from
            // StringResource.
            DebugLog.error("ChangeSaveStorageTask", "ChangeDirection can't be a null.");
            this.errorMessage = StringResource.getInstance().getText("Iwt_Error_General_Invalid_Parameter");
        }
        
        return result;
    }
    
    /**
     * Runs on the UI thread only when the task was not cancelled, and hands the Boolean to
     * onChangeResult.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // 実行後処理
        onChangeResult(result);
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute once cancel was requested, even if
     * doInBackground finished the move. The result is passed on but not used.
     */
    @Override
    protected void onCancelled(Boolean result) {
        // キャンセル時処理
        onChangeCancelled(result);
    }
    
    /**
     * Writes the file and cache directory trees of both storages to the debug log, separated by
     * rule lines. A null path skips that tree. Nothing on disk changes.
     */
    private void logStorageDirectories()
    {
        final String TAG = "ChangeSaveStorageTask";
        String path;
        
        DebugLog.info(TAG, "====================");
        
        // This local useExternal is derived from the direction. The first pair of paths is the
        // source storage, the second the target.
        boolean useExternal = this.direction == MoveDirection.Internal2External;
        
        // For Internal2External, !useExternal is false, so the internal files directory is listed
        // first. For External2Internal, the external one comes first.
        path = ApplicationUtil.getFileDirectoryPath(!useExternal);
        if(path != null)
        {
            FileUtil.printFileList(path, true);
        }
        
        path = ApplicationUtil.getCacheDirectoryPath(!useExternal);
        if(path != null)
        {
            FileUtil.printFileList(path, true);
        }
        
        DebugLog.info(TAG, "====================");
        
        // Same two listings for the target side, after the separator.
        path = ApplicationUtil.getFileDirectoryPath(useExternal);
        if(path != null)
        {
            FileUtil.printFileList(path, true);
        }
        
        path = ApplicationUtil.getCacheDirectoryPath(useExternal);
        if(path != null)
        {
            FileUtil.printFileList(path, true);
        }
        
        DebugLog.info(TAG, "====================");
    }
    
    /**
     * Switches the storage flag without copying any art. Both art lists are emptied, the target
     * directories are created, and the configuration is saved with the new flag. It returns false
     * with text in errorMessage if storage is not writable or a directory can't be made. In that
     * case the lists are put back and saved, and the target directories are removed. Null
     * arguments fail at once, appending "Invalid parameter." when the buffer exists.
     */
    private boolean changeStorageWithoutArts(MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        // Both arguments are needed, because the direction picks the target side and the buffer
        // carries the failure text back to doInBackground.
        if(direction != null && errorMessage != null)
        {
            // ストレージ書き込み確認
            if(checkStorageWritable(errorMessage))
            {
                // The lists are read before they are emptied, so the failure path below can put
                // the same list objects back.
                SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
                
                // マイギャラリー
                List<ArtInformation> myGalleryList = sharedConfigurations.getArtInfoArray();
                // A null list is left as it is and later restored as null. A non-null list is
                // replaced by a new empty list. No art files are deleted here.
                if(myGalleryList != null)
                {
                    DebugLog.debug(TAG, "Clear My Gallery arts:" + myGalleryList.size());
                    
                    sharedConfigurations.setArtInfoArray(new ArrayList<ArtInformation>());
                }
                
                // コレクション
                List<ArtInformation> collectionList = sharedConfigurations.getLocalArtInfoArray();
                // Same handling for the Collection list as for My Gallery above.
                if(collectionList != null)
                {
                    DebugLog.debug(TAG, "Clear Collection arts:" + collectionList.size());
                    
                    sharedConfigurations.setLocalArtInfoArray(new ArrayList<ArtInformation>());
                }
                
                
                // Internal2External gives true, so the target is external. If any target directory
                // can't be made, the original lists are restored and saved, and
                // removeStorageDirectories(useExternal) deletes the target directories again.
                // Otherwise the flag is set and saved together with the emptied lists.
                boolean useExternal = direction == MoveDirection.Internal2External;
                
                
                // ストレージディレクトリ作成
                if(!createStorageDirectories(direction, errorMessage))
                {
                    // マイギャラリーに戻す
                    sharedConfigurations.setArtInfoArray(myGalleryList);
                    // コレクションに戻す
                    sharedConfigurations.setLocalArtInfoArray(collectionList);
                    
                    // 設定を保存
                    sharedConfigurations.save();
                    
                    
                    // ストレージディレクトリ削除
                    removeStorageDirectories(useExternal);
                }
                else
                {
                    // ストレージ用の設定を変更
                    sharedConfigurations.setUseExternalStorage(useExternal);
                    
                    // 設定を保存
                    sharedConfigurations.save();
                    
                    
                    // Reached only after save, so true means the new flag and the empty lists were
                    // both written.
                    result = true;
                }
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            // The buffer may itself be the null argument, so it is checked before any text is
            // appended.
            if(errorMessage != null)
            {
                errorMessage.append("Invalid parameter.");
            }
        }
        
        return result;
    }
    
    /**
     * Requires both the current storage and external storage to be writable, whichever way the
     * move goes. The first failing check appends its message and returns false. A null buffer only
     * logs and returns false.
     */
    private boolean checkStorageWritable(StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        // Without a buffer there is nowhere to report the reason, so the check is not run at all.
        if(errorMessage != null)
        {
            if(!ApplicationUtil.isStorageWritable())
            {
                // Current storage isn't writable
                DebugLog.error(TAG, "Can't write to the current storage.");
                
                errorMessage.append(ApplicationUtil.getStorageUnwritableMessage());
            }
            else if(!ApplicationUtil.isExternalStorageWritable())
            {
                // External storage isn't writable
                DebugLog.error(TAG, "Can't write to the external storage.");
                
                // Reached only when the current storage is writable, so at most one message is
                // appended per call.
                errorMessage.append(ApplicationUtil.getExternalStorageUnwritableMessage());
            }
            else
            {
                result = true;
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameter can't be a null.");
        }
        
        return result;
    }
    
    /**
     * Creates the My Gallery, Collection, thumbnail, cache and crash dump directories on the
     * target side, in that order. It stops at the first directory that neither exists nor can be
     * made, appending one create-directory message. A directory that already exists counts as
     * made. It returns true only when all five are in place; callers remove the target directories
     * again on false.
     */
    private boolean createStorageDirectories(MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        if(direction != null)
        {
            boolean useExternal = direction == MoveDirection.Internal2External;
            
            
            File file;
            String directoryPath;
            
            
            // マイギャラリー
            directoryPath = ApplicationUtil.getMyGalleryVectorFileFolderPath(useExternal);
            file = new File(directoryPath);
            // mkdirs runs only when the path does not exist yet, and it also creates any missing
            // parent directories.
            if(!file.exists() && !file.mkdirs())
            {
                // ディレクトリを作成できない
                DebugLog.error(TAG, "Failed to create the directory:" + directoryPath);
                // Later directories are not tried after this failure, so at most one message is
                // appended by this method.
                errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
            }
            else
            {
                // コレクション
                directoryPath = ApplicationUtil.getCollectionVectorFileFolderPath(useExternal);
                file = new File(directoryPath);
                if(!file.exists() && !file.mkdirs())
                {
                    // ディレクトリを作成できない
                    DebugLog.error(TAG, "Failed to create the directory:" + directoryPath);
                    errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                }
                else
                {
                    // 絵画サムネイルフォルダ
                    directoryPath = ApplicationUtil.getArtThumbnailFolderPath(useExternal);
                    file = new File(directoryPath);
                    if(!file.exists() && !file.mkdirs())
                    {
                        // ディレクトリを作成できない
                        DebugLog.error(TAG, "Failed to create the directory:" + directoryPath);
                        errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                    }
                    else
                    {
                        // キャッシュフォルダ
                        directoryPath = ApplicationUtil.getCacheDirectoryPath(useExternal);
                        file = new File(directoryPath);
                        if(!file.exists() && !file.mkdirs())
                        {
                            // ディレクトリを作成できない
                            DebugLog.error(TAG, "Failed to create the directory:" + directoryPath);
                            errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                        }
                        else
                        {
                            // クラッシュダンプファイルフォルダ
                            directoryPath = ApplicationUtil.getCrashDumpFileDirectoryPath(useExternal);
                            file = new File(directoryPath);
                            if(!file.exists() && !file.mkdirs())
                            {
                                // ディレクトリを作成できない
                                DebugLog.error(TAG, "Failed to create the crash dump file directory:" + directoryPath);
                                errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                            }
                            else
                            {
                                // すべてのディレクトリが作成できた
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // The callers check their buffer for null before calling, so this append has a buffer
            // to write to.
            DebugLog.error(TAG, "Parameter can't be a null.");
            errorMessage.append("Invalid parameter.");
        }
        
        return result;
    }
    
    /**
     * Removes six storage directories of one side: the five made by createStorageDirectories plus
     * the vector file fix log folder. File.delete removes a directory only when it is empty, so a
     * directory with contents stays and a warning is logged. The method goes on with the next
     * directory and never reports failure. It is called with the target side to undo, and with the
     * source side after a full move.
     */
    private void removeStorageDirectories(boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        File file;
        String directoryPath;
        
        
        // マイギャラリー
        directoryPath = ApplicationUtil.getMyGalleryVectorFileFolderPath(useExternal);
        // A null path skips this directory without a log line.
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the My Gallery directory: " + directoryPath);
                // A failed delete is only a warning; the remaining directories are still tried.
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the My Gallery directory.");
                }
            }
        }
        
        // コレクション
        directoryPath = ApplicationUtil.getCollectionVectorFileFolderPath(useExternal);
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the Collection directory: " + directoryPath);
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the Collection directory.");
                }
            }
        }
        
        // 絵画サムネイルフォルダ
        directoryPath = ApplicationUtil.getArtThumbnailFolderPath(useExternal);
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the thumbnail image directory: " + directoryPath);
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the thumbnail image directory.");
                }
            }
        }
        
        // クラッシュダンプファイルフォルダ
        directoryPath = ApplicationUtil.getCrashDumpFileDirectoryPath(useExternal);
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the crash dump file directory: " + directoryPath);
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the crash dump file directory.");
                }
            }
        }
        
        // ベクターファイル修復ログフォルダ
        directoryPath = ApplicationUtil.getVectorFileFixLogFolderPath(useExternal);
        // This folder is removed here even though createStorageDirectories does not make it. The
        // fix logs may have been copied into it by copyVectorFileFixLogs.
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the vector file fix log folder: " + directoryPath);
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the vector file fix log folder.");
                }
            }
        }
        
        // キャッシュフォルダ
        directoryPath = ApplicationUtil.getCacheDirectoryPath(useExternal);
        if(directoryPath != null)
        {
            file = new File(directoryPath);
            if(file.exists())
            {
                DebugLog.debug(TAG, "Remove the cache directory: " + directoryPath);
                if(!file.delete())
                {
                    DebugLog.warn(TAG, "Failed to remove the cache directory.");
                }
            }
        }
    }
    
    /**
     * Copies every art and its side files to the other storage, and switches to it only when all
     * copies succeed and the task was not cancelled. The configuration keeps the old state until
     * the final save. Each failure path deletes the target-side copies made so far, then the
     * target directories, and returns false. Source files are deleted only after all copies and
     * the last cancel check pass.
     */
    private boolean changeStorageWithArts(MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        if(direction != null && errorMessage != null)
        {
            // ストレージ書き込み確認
            if(checkStorageWritable(errorMessage))
            {
                // true for Internal2External. If the target directories can't all be made, the
                // ones that were made are removed and the method returns false with the message
                // from createStorageDirectories.
                boolean useExternal = direction == MoveDirection.Internal2External;
                
                
                // ストレージディレクトリ作成
                if(!createStorageDirectories(direction, errorMessage))
                {
                    // ストレージディレクトリ削除
                    removeStorageDirectories(useExternal);
                }
                else
                {
                    // The configuration is read only after the target directories exist, so a
                    // directory failure never touches it.
                    SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
                    
                    List<ArtInformation> myGalleryList = sharedConfigurations.getArtInfoArray();
                    List<ArtInformation> copiedMyGalleryList = null;
                    // changeArts renames entries in the list it is given, so it gets a list of new
                    // ArtInformation objects from copyArtList. The lists read from the
                    // configuration are the ones later passed to deleteSourceArtFiles. A null copy
                    // means that list was null, and each later step skips it.
                    if(myGalleryList != null)
                    {
                        DebugLog.debug(TAG, "Start change My Gallery arts:" + myGalleryList.size());
                        
                        copiedMyGalleryList = copyArtList(myGalleryList);
                        
                        // On false, changeArts has already deleted the target files of the arts it
                        // copied before stopping, so only the directories remain to be removed.
                        if(!changeArts(copiedMyGalleryList, ArtListViewMode.MyGallery, direction, errorMessage))
                        {
                            DebugLog.error(TAG, "Fail or Cancelled change My Gallery arts.");
                            
                            
                            // ストレージディレクトリ削除
                            removeStorageDirectories(useExternal);
                            
                            
                            // Early return with false. No configuration change has been made and
                            // no source file has been deleted.
                            return false;
                        }
                        
                        DebugLog.debug(TAG, "Success change My Gallery arts.");
                    }
                    
                    List<ArtInformation> collectionList = sharedConfigurations.getLocalArtInfoArray();
                    List<ArtInformation> copiedCollectionList = null;
                    // By this point every My Gallery art is on the target, so any failure from
                    // here on must also undo those copies.
                    if(collectionList != null)
                    {
                        DebugLog.debug(TAG, "Start change Collection arts:" + collectionList.size());
                        
                        copiedCollectionList = copyArtList(collectionList);
                        
                        if(!changeArts(copiedCollectionList, ArtListViewMode.Collection, direction, errorMessage))
                        {
                            DebugLog.error(TAG, "Fail or Cancelled change Collection arts.");
                            
                            
                            // 変更したMyGalleryの絵画ファイルを削除
                            if(copiedMyGalleryList != null)
                            {
                                // The copied entries carry the names used on the target, which may
                                // differ from the source names after resolveNewArtName.
                                DebugLog.debug(TAG, "Rollback start: MyGallery");
                                deleteTargetArtFiles(copiedMyGalleryList, ArtListViewMode.MyGallery, direction);
                                DebugLog.debug(TAG, "Rollback end: MyGallery");
                            }
                            
                            
                            // ストレージディレクトリ削除
                            removeStorageDirectories(useExternal);
                            
                            
                            return false;
                        }
                        
                        DebugLog.debug(TAG, "Success change Collection arts.");
                    }
                    
                    
                    // Cancel check between the art copies and the shared folders. On cancel, every
                    // copied art is deleted and nothing is appended to the buffer, since
                    // doInBackground treats a cancel as distinct from a failure.
                    if(!this.isCancelled())
                    {
                        // Crash dump files go first, then vector file fix logs. A failure in
                        // either deletes what those steps and the art copies put on the target.
                        DebugLog.debug(TAG, "Start change crash dump file save storage.");
                        
                        // クラッシュダンプファイルの保存先を変更
                        if(copyCrashDumpFiles(direction, errorMessage))
                        {
                            DebugLog.debug(TAG, "Success change crash dump file save storage.");
                            DebugLog.debug(TAG, "Start change vector file fix log save storage.");
                            
                            if(copyVectorFileFixLogs(direction, errorMessage))
                            {
                                DebugLog.debug(TAG, "Success change vector file fix log save storage.");
                                
                                
                                // Last cancel check. Past it, the source side is deleted, and this
                                // method has no way to undo the move.
                                if(!this.isCancelled())
                                {
                                    // 変更元の絵画ファイルを削除
                                    if(myGalleryList != null)
                                    {
                                        // Source deletion uses the lists read from the
                                        // configuration, so each art is deleted under its
                                        // source-side name even when its copy got a new name.
                                        deleteSourceArtFiles(myGalleryList, ArtListViewMode.MyGallery, direction);
                                    }
                                    // Collection source files are deleted after My Gallery's, with
                                    // the same null rule as the copy step.
                                    if(collectionList != null)
                                    {
                                        deleteSourceArtFiles(collectionList, ArtListViewMode.Collection, direction);
                                    }
                                    // クラッシュダンプファイルを削除
                                    deleteSourceCrashDumpFiles(direction);
                                    // ベクターファイル修復ログを削除
                                    deleteSourceVectorFileFixLogs(direction);
                                    
                                    // 変更元のストレージディレクトリを削除
                                    removeStorageDirectories(!useExternal);
                                    
                                    // マイギャラリー
                                    if(copiedMyGalleryList != null)
                                    {
                                        // The copied lists, holding the target names, replace the
                                        // stored ones. A null list leaves that part of the
                                        // configuration unchanged.
                                        sharedConfigurations.setArtInfoArray(copiedMyGalleryList);
                                    }
                                    // コレクション
                                    if(copiedCollectionList != null)
                                    {
                                        sharedConfigurations.setLocalArtInfoArray(copiedCollectionList);
                                    }
                                    
                                    // ストレージ用の設定を変更
                                    sharedConfigurations.setUseExternalStorage(useExternal);
                                    
                                    // 設定を保存
                                    sharedConfigurations.save();
                                    
                                    
                                    // Set after save, so true means the new lists and the storage
                                    // flag were written.
                                    result = true;
                                }
                                else
                                {
                                    // Cancel after the shared folders were copied. Everything
                                    // copied is deleted from the target, crash dumps and fix logs
                                    // included, and the source side stays as it was.
                                    DebugLog.warn(TAG, "Task was cancelled.");
                                    
                                    
                                    // 変更したMyGalleryの絵画ファイルを削除
                                    if(copiedMyGalleryList != null)
                                    {
                                        DebugLog.debug(TAG, "Rollback start: MyGallery");
                                        // Art rollback by target name, for each list that was
                                        // copied.
                                        deleteTargetArtFiles(copiedMyGalleryList, ArtListViewMode.MyGallery, direction);
                                        DebugLog.debug(TAG, "Rollback end: MyGallery");
                                    }
                                    // 変更したCollectionの絵画ファイルを削除
                                    if(copiedCollectionList != null)
                                    {
                                        DebugLog.debug(TAG, "Rollback start: Collection");
                                        deleteTargetArtFiles(copiedCollectionList, ArtListViewMode.Collection, direction);
                                        DebugLog.debug(TAG, "Rollback end: Collection");
                                    }
                                    
                                    // 変更したクラッシュダンプファイルを削除
                                    deleteTargetCrashDumpFiles(direction);
                                    
                                    // 変更したベクターファイル修復ログを削除
                                    deleteTargetVectorFileFixLogs(direction);
                                    
                                    // ストレージディレクトリ削除
                                    removeStorageDirectories(useExternal);
                                }
                            }
                            else
                            {
                                // The fix log step failed. Its partial copies and the copied crash
                                // dumps are deleted first, then the art copies, then the target
                                // directories.
                                DebugLog.error(TAG, "Fail or Cancelled change vector file fix log save storage");
                                
                                
                                // 変更したベクターファイル修復ログを削除
                                deleteTargetVectorFileFixLogs(direction);
                                
                                // 変更したクラッシュダンプファイルを削除
                                deleteTargetCrashDumpFiles(direction);
                                
                                // 変更したMyGalleryの絵画ファイルを削除
                                if(copiedMyGalleryList != null)
                                {
                                    DebugLog.debug(TAG, "Rollback start: MyGallery");
                                    deleteTargetArtFiles(copiedMyGalleryList, ArtListViewMode.MyGallery, direction);
                                    DebugLog.debug(TAG, "Rollback end: MyGallery");
                                }
                                // 変更したCollectionの絵画ファイルを削除
                                if(copiedCollectionList != null)
                                {
                                    DebugLog.debug(TAG, "Rollback start: Collection");
                                    deleteTargetArtFiles(copiedCollectionList, ArtListViewMode.Collection, direction);
                                    DebugLog.debug(TAG, "Rollback end: Collection");
                                }
                                
                                // ストレージディレクトリ削除
                                removeStorageDirectories(useExternal);
                            }
                        }
                        else
                        {
                            // The crash dump step failed. Fix logs were not copied yet, so only
                            // the crash dumps and the arts are undone.
                            DebugLog.error(TAG, "Fail or Cancelled change crash dump file save storage");
                            
                            // 変更したクラッシュダンプファイルを削除
                            deleteTargetCrashDumpFiles(direction);
                            
                            // 変更したMyGalleryの絵画ファイルを削除
                            if(copiedMyGalleryList != null)
                            {
                                DebugLog.debug(TAG, "Rollback start: MyGallery");
                                deleteTargetArtFiles(copiedMyGalleryList, ArtListViewMode.MyGallery, direction);
                                DebugLog.debug(TAG, "Rollback end: MyGallery");
                            }
                            // 変更したCollectionの絵画ファイルを削除
                            if(copiedCollectionList != null)
                            {
                                DebugLog.debug(TAG, "Rollback start: Collection");
                                deleteTargetArtFiles(copiedCollectionList, ArtListViewMode.Collection, direction);
                                DebugLog.debug(TAG, "Rollback end: Collection");
                            }
                            
                            // ストレージディレクトリ削除
                            removeStorageDirectories(useExternal);
                        }
                    }
                    else
                    {
                        // Cancel before the shared folders were copied. Only the art copies and
                        // the target directories are removed.
                        DebugLog.warn(TAG, "Task was cancelled.");
                        
                        
                        // 変更したMyGalleryの絵画ファイルを削除
                        if(copiedMyGalleryList != null)
                        {
                            DebugLog.debug(TAG, "Rollback start: MyGallery");
                            deleteTargetArtFiles(copiedMyGalleryList, ArtListViewMode.MyGallery, direction);
                            DebugLog.debug(TAG, "Rollback end: MyGallery");
                        }
                        // 変更したCollectionの絵画ファイルを削除
                        if(copiedCollectionList != null)
                        {
                            DebugLog.debug(TAG, "Rollback start: Collection");
                            deleteTargetArtFiles(copiedCollectionList, ArtListViewMode.Collection, direction);
                            DebugLog.debug(TAG, "Rollback end: Collection");
                        }
                        
                        // ストレージディレクトリ削除
                        removeStorageDirectories(useExternal);
                    }
                }
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            if(errorMessage != null)
            {
                errorMessage.append("Invalid parameter.");
            }
        }
        
        return result;
    }
    
    /**
     * Returns a new list of new ArtInformation objects, each built from the entry at the same
     * index, or null for a null list. An empty list gives an empty list. These new objects are the
     * ones changeArts renames.
     */
    private List<ArtInformation> copyArtList(List<ArtInformation> artInfoList)
    {
        List<ArtInformation> result;
        
        if(artInfoList == null)
        {
            result = null;
        }
        else
        {
            int size = artInfoList.size();
            
            // Presized to the source size, since each entry adds exactly one element.
            result = new ArrayList<ArtInformation>(size);
            
            // The size check only skips the loop; the result list is created either way.
            if(size != 0)
            {
                for(int i = 0; i < size; ++i)
                {
                    ArtInformation artInfo = artInfoList.get(i);
                    
                    artInfo = new ArtInformation(artInfo);
                    
                    result.add(artInfo);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Copies each art in order and stops at the first failure or cancel. Returns true only when
     * every entry was copied; an empty list returns true. On false, the target files of the entries
     * copied before the stop are deleted; the failing art removes its own partial copies.
     */
    private boolean changeArts(List<ArtInformation> artInfoList, ArtListViewMode viewMode, MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        // All four arguments must be non-null. Otherwise "Invalid parameter." is appended when a
        // buffer exists, and false is returned with no rollback, since nothing was copied.
        if(artInfoList != null && viewMode != null && direction != null && errorMessage != null)
        {
            // Counts arts fully copied. It equals the index of the first art not done, which is
            // the end index the rollback subList needs.
            int success = 0;
            
            for(ArtInformation artInfo : artInfoList)
            {
                // 中断されたかどうか
                if(this.isCancelled())
                {
                    // A cancel before an art is not an art failure, so nothing is appended to the
                    // buffer. success then falls short and the arts already copied are rolled
                    // back.
                    DebugLog.warn(TAG, "Task was cancelled.");
                    
                    break;
                }
                
                DebugLog.debug(TAG, "Start change art:" + artInfo.getArtName());
                // On success, changeArt sets artInfo to its target name, so the rollback below
                // deletes under the names used on the target.
                result = changeArt(artInfo, viewMode, direction, errorMessage);
                if(!result)
                {
                    DebugLog.debug(TAG, "Failed or Cancelled change art:" + artInfo.getArtName());
                    break;
                }
                
                DebugLog.debug(TAG, "Success change art:" + artInfo.getArtName());
                
                // Incremented only after a successful copy, so a failing art is not part of the
                // rollback range; changeArt cleans that art up itself.
                ++success;
            }
            
            // success counts the entries copied before the stop. For example, 3 of 5 done gives 3
            // != 5 and a rollback of those 3.
            if(success != artInfoList.size())
            {
                // 変更したリストの絵画ファイルを削除
                deleteTargetArtFiles(artInfoList.subList(0, success), viewMode, direction);
                
                result = false;
            }
            else
            {
                result = true;
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            if(errorMessage != null)
            {
                errorMessage.append("Invalid parameter.");
            }
        }
        
        return result;
    }
    
    /**
     * Copies one art's files to the target under a name chosen by resolveNewArtName and, on
     * success, sets that name on artInfo. A null name, from a path or export-path failure, returns
     * false with nothing copied and nothing deleted.
     */
    private boolean changeArt(ArtInformation artInfo, ArtListViewMode viewMode, MoveDirection direction, StringBuffer errorMessage)
    {
        boolean result = false;
        
        // All four arguments must be non-null. Otherwise "Invalid parameter." is appended when a
        // buffer exists and false is returned.
        if(artInfo != null && viewMode != null && direction != null && errorMessage != null)
        {
            // Read before any rename, because the copy helpers find the source files by this name.
            String srcArtName = artInfo.getArtName();
            
            // 新しい絵画名を決定
            String dstArtName = resolveNewArtName(artInfo, viewMode, direction, errorMessage);
            // For MyGallery, the movie, cache folder and editing folder are copied too. For
            // Collection, the condition in parentheses is true at once, so the chain ends after
            // the thumbnail.
            if(dstArtName != null)
            {
                // The chain stops at the first failing step, and the copies of this art already
                // made on the target are then deleted under the new name.
                boolean useExternal = direction == MoveDirection.Internal2External;
                
                
                // 絵画ファイルのコピー
                if(copyVectorFile(srcArtName, dstArtName, viewMode, useExternal, errorMessage) &&
                   copyThumbnailFile(srcArtName, dstArtName, viewMode, useExternal, errorMessage) &&
                   (viewMode != ArtListViewMode.MyGallery ||
                    (copyMovieFile(srcArtName, dstArtName, useExternal, errorMessage) &&
                     copyCacheFolder(srcArtName, dstArtName, useExternal, errorMessage) &&
                     copyEditingFolder(srcArtName, dstArtName, useExternal, errorMessage))))
                {
                    // 絵画名の変更
                    artInfo.setArtName(dstArtName);
                    
                    // Reached only when every copy step returned true. A failed art keeps its
                    // source name.
                    result = true;
                }
                else
                {
                    // Deletes every target file of this mode under dstArtName, including files a
                    // failing step left partly written.
                    deleteArt(dstArtName, viewMode, useExternal);
                }
            }
        }
        else
        {
            DebugLog.error("ChangeSaveStorageTask", "Parameters can't be a null.");
            if(errorMessage != null)
            {
                errorMessage.append("Invalid parameter.");
            }
        }
        
        return result;
    }
    
    /**
     * Picks the target name for one art from its vector file. A missing source file, or a target
     * with no file of that name, keeps the original name. When a file of that name already exists
     * on the target, ApplicationUtil.getExportFilePath gives a new path in the same folder, and
     * the name is taken from that path without the extension. Returns null and appends a message
     * when a path can't be had.
     */
    private String resolveNewArtName(ArtInformation artInfo, ArtListViewMode viewMode, MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        String newArtName;
        
        if(artInfo != null && viewMode != null && direction != null && errorMessage != null)
        {
            // Both paths use the original name. Only the target path's existence decides whether a
            // new name is needed.
            boolean useExternal = direction == MoveDirection.Internal2External;
            String origArtName = artInfo.getArtName();
            String srcVectorFilePath = getVectorFilePath(origArtName, viewMode, !useExternal);
            String dstVectorFilePath = getVectorFilePath(origArtName, viewMode, useExternal);
            
            // Path check shared by the copy helpers. With Internal2External and a null target
            // path, it falls to the inner else and reports external storage unreadable. With
            // External2Internal and a null target path, or with any null source path, it reports
            // storage unreadable.
            if(srcVectorFilePath != null && (dstVectorFilePath != null || useExternal))
            {
                if(dstVectorFilePath != null)
                {
                    File srcFile = new File(srcVectorFilePath);
                    File dstFile = new File(dstVectorFilePath);
                    
                    // Without a source file nothing will be copied, and copyVectorFile treats that
                    // as success, so the name stays.
                    if(!srcFile.exists())
                    {
                        // 変更元になるファイルが存在しない場合は、絵画名はそのまま
                        DebugLog.warn(TAG, "Source file doesn't exist.");
                        
                        newArtName = origArtName;
                    }
                    else if(dstFile.exists())
                    {
                        // 新しい出力ファイルのパスを取得
                        String destPath = ApplicationUtil.getExportFilePath(dstFile.getParentFile(),
                                                                            origArtName,
                                                                            ApplicationUtil.getArtVectorFileExtension());
                        // A null path means no new name could be had. The art then fails and
                        // changeArts rolls back the arts copied before it.
                        if(destPath == null)
                        {
                            // A null export path stops this art; changeArt returns false without
                            // copying anything.
                            DebugLog.error(TAG, "Failed to get the new path:" + dstVectorFilePath);
                            errorMessage.append("Failed to get the new path.");
                            
                            newArtName = null;
                        }
                        else
                        {
                            // 絵画名に拡張子が含まれないようにするために絵画名を抽出
                            newArtName = ApplicationUtil.getNonExtentionIPVNameFromPath(destPath);
                            DebugLog.debug(TAG, "NewArtName:" + newArtName);
                        }
                    }
                    else
                    {
                        // 絵画名はそのまま
                        newArtName = origArtName;
                    }
                }
                else
                {
                    // Reached only for Internal2External, where the external target path was null.
                    DebugLog.error(TAG, "Can't access to the external storage.");
                    errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                    
                    newArtName = null;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the storage.");
                errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
                
                newArtName = null;
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            if(errorMessage != null)
            {
                errorMessage.append("Invalid parameter.");
            }
            
            newArtName = null;
        }
        
        return newArtName;
    }
    
    /**
     * Maps a mode to the My Gallery or Collection vector file path on the chosen side. Any other
     * mode gives null, which the copy helpers report as unreadable storage.
     */
    private String getVectorFilePath(String artName, ArtListViewMode viewMode, boolean useExternal)
    {
        String path;
        
        if(viewMode == ArtListViewMode.MyGallery)
        {
            path = ApplicationUtil.getMyGalleryVectorFilePath(artName, useExternal);
        }
        else if(viewMode == ArtListViewMode.Collection)
        {
            path = ApplicationUtil.getCollectionVectorFilePath(artName, useExternal);
        }
        else
        {
            path = null;
        }
        
        return path;
    }
    
    /**
     * Copies the art's vector file from the source side, under srcArtName, to the target side,
     * under dstArtName. A missing source file counts as success. A copy to external storage is
     * also registered in the media library with the vector MIME type. A failed copy appends the
     * copy-file message.
     */
    private boolean copyVectorFile(String srcArtName, String dstArtName, ArtListViewMode viewMode, boolean useExternal, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        // The source side is !useExternal and the target side is useExternal, the same convention
        // every copy helper here follows.
        String srcVectorFilePath = getVectorFilePath(srcArtName, viewMode, !useExternal);
        String dstVectorFilePath = getVectorFilePath(dstArtName, viewMode, useExternal);
        
        // Same null rule as in resolveNewArtName: a null target path is an external-storage error
        // only when copying to external storage.
        if(srcVectorFilePath != null && (dstVectorFilePath != null || useExternal))
        {
            if(dstVectorFilePath != null)
            {
                // ベクターファイルのコピー
                DebugLog.debug(TAG, "SrcVectorFilePath:" + srcVectorFilePath);
                DebugLog.debug(TAG, "DstVectorFilePath:" + dstVectorFilePath);
                
                File srcFile = new File(srcVectorFilePath);
                if(!srcFile.exists())
                {
                    // 変更元になるファイルが存在しない場合
                    DebugLog.warn(TAG, "The source file does not exist.");
                    
                    // A missing source counts as success, so an art with no vector file still
                    // moves its other files.
                    result = true;
                }
                else if(!copyFile(srcVectorFilePath, dstVectorFilePath))
                {
                    DebugLog.error(TAG, "Failed to copy the vector file.");
                    errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                    
                    result = false;
                }
                else
                {
                    // Registration happens only after a successful copy and only on the external
                    // side.
                    if(useExternal)
                    {
                        // メディアライブラリ登録
                        ApplicationUtil.registerMediaFileToGallery(dstVectorFilePath, ApplicationUtil.getArtVectorFileMimeType());
                    }
                    
                    // ファイルコピー成功
                    result = true;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the external storage.");
                errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Copies a file, or a directory entry by entry. Null or empty paths return false; a missing
     * source returns true. A directory succeeds only when it can be listed and its target exists
     * or can be made, and it stops at the first child that fails. Plain files go to
     * FileUtil.copyFile.
     */
    private boolean copyFile(String srcPath, String dstPath)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result;
        
        if(srcPath != null && srcPath.length() > 0 && dstPath != null && dstPath.length() > 0)
        {
            File srcFile = new File(srcPath);
            
            // A missing source is not an error, matching the missing-source rule of every copy
            // helper.
            if(!srcFile.exists())
            {
                // 変更元になるファイルが存在しない場合
                result = true;
            }
            else if(srcFile.isDirectory())
            {
                // A subfolder is copied with everything in it.
                String[] children = srcFile.list();
                // A directory that can't be listed fails at once, before any target is made. An
                // existing target directory is reused.
                result = children != null && (new File(dstPath).isDirectory() || new File(dstPath).mkdirs());
                // Each child keeps its name. For source d with child f, the copy goes to the
                // target path plus /f, and a nested folder recurses the same way.
                for(int i = 0; result && i < children.length; ++i)
                {
                    result = copyFile(new File(srcFile, children[i]).getPath(), new File(dstPath, children[i]).getPath());
                }
            }
            else
            {
                result = FileUtil.copyFile(srcPath, dstPath, true);
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same path checks and missing-source rule as copyVectorFile, applied to the thumbnail.
     * Thumbnails are not registered in the media library.
     */
    private boolean copyThumbnailFile(String srcArtName, String dstArtName, ArtListViewMode viewMode, boolean useExternal, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        String srcThumbnailImageFilePath = getThumbnailPath(srcArtName, viewMode, !useExternal);
        String dstThumbnailImageFilePath = getThumbnailPath(dstArtName, viewMode, useExternal);
        
        // Same rule as in copyVectorFile: a null target is an external-storage error only for
        // Internal2External.
        if(srcThumbnailImageFilePath != null && (dstThumbnailImageFilePath != null || useExternal))
        {
            if(dstThumbnailImageFilePath != null)
            {
                // サムネイル画像ファイルのコピー
                DebugLog.debug(TAG, "SrcThumbnailImageFilePath:" + srcThumbnailImageFilePath);
                DebugLog.debug(TAG, "DstThumbnailImageFilePath:" + dstThumbnailImageFilePath);
                
                File srcFile = new File(srcThumbnailImageFilePath);
                if(!srcFile.exists())
                {
                    // 変更元になるファイルが存在しない場合
                    DebugLog.debug(TAG, "The source file does not exist.");
                    
                    result = true;
                }
                else if(!copyFile(srcThumbnailImageFilePath, dstThumbnailImageFilePath))
                {
                    DebugLog.error(TAG, "Failed to copy the thumbnail image file.");
                    errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                    
                    result = false;
                }
                else
                {
                    // ファイルコピー成功
                    result = true;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the external storage.");
                errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same mapping as getVectorFilePath, for thumbnails. Any other mode gives null.
     */
    private String getThumbnailPath(String artName, ArtListViewMode viewMode, boolean useExternal)
    {
        String path;
        
        if(viewMode == ArtListViewMode.MyGallery)
        {
            path = ApplicationUtil.getMyGalleryThumbnailPath(artName, useExternal);
        }
        else if(viewMode == ArtListViewMode.Collection)
        {
            path = ApplicationUtil.getCollectionThumbnailPath(artName, useExternal);
        }
        else
        {
            path = null;
        }
        
        return path;
    }
    
    /**
     * Copies the art's movie file and takes no mode argument, because changeArt runs this step
     * only for My Gallery arts. A missing source is success. A copy to external storage is
     * registered in the media library with the movie MIME type.
     */
    private boolean copyMovieFile(String srcArtName, String dstArtName, boolean useExternal, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        String srcMovieFilePath = ApplicationUtil.getMovieFilePath(srcArtName, !useExternal);
        String dstMovieFilePath = ApplicationUtil.getMovieFilePath(dstArtName, useExternal);
        
        // Same null-path rule as the other copy helpers, so an unreachable side appends the
        // matching unreadable message.
        if(srcMovieFilePath != null && (dstMovieFilePath != null || useExternal))
        {
            if(dstMovieFilePath != null)
            {
                // 動画ファイルのコピー
                DebugLog.debug(TAG, "SrcMovieFilePath:" + srcMovieFilePath);
                DebugLog.debug(TAG, "DstMovieFilePath:" + dstMovieFilePath);
                
                File srcFile = new File(srcMovieFilePath);
                if(!srcFile.exists())
                {
                    // 変更元になるファイルが存在しない場合
                    DebugLog.debug(TAG, "The sourced file does not exist.");
                    
                    result = true;
                }
                else if(!copyFile(srcMovieFilePath, dstMovieFilePath))
                {
                    DebugLog.error(TAG, "Failed to copy the movie file.");
                    errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                    
                    result = false;
                }
                else
                {
                    if(useExternal)
                    {
                        // メディアライブラリ登録
                        ApplicationUtil.registerMediaFileToGallery(dstMovieFilePath, ApplicationUtil.getMovieFileMimeType());
                    }
                    
                    // ファイルコピー成功
                    result = true;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the external storage.");
                errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Copies the art's cache folder one top-level entry at a time through copyFile, so subfolders
     * are copied whole. A missing source folder is success. A target folder that can't be made, or
     * a source that can't be listed, appends a message and returns false. The first entry that
     * fails to copy stops the loop.
     */
    private boolean copyCacheFolder(String srcArtName, String dstArtName, boolean useExternal, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        String srcCacheFolderPath = ApplicationUtil.getArtCacheFolderPath(srcArtName, !useExternal);
        String dstCacheFolderPath = ApplicationUtil.getArtCacheFolderPath(dstArtName, useExternal);
        
        // Same null-path rule as the file copy helpers.
        if(srcCacheFolderPath != null && (dstCacheFolderPath != null || useExternal))
        {
            if(dstCacheFolderPath != null)
            {
                // キャッシュファイルのコピー
                DebugLog.debug(TAG, "SrcCacheFolderPath:" + srcCacheFolderPath);
                DebugLog.debug(TAG, "DstCacheFolderPath:" + dstCacheFolderPath);
                
                File srcFolder = new File(srcCacheFolderPath);
                // A missing source folder is success; the target folder is not created in that
                // case.
                if(!srcFolder.exists())
                {
                    // 変更元になるファイルが存在しない場合
                    DebugLog.debug(TAG, "The source cache directory doesn't exist.");
                    
                    result = true;
                }
                else
                {
                    File dstFolder = new File(dstCacheFolderPath);
                    // The target folder is made before listing, so an empty source still leaves an
                    // empty target folder.
                    if(!dstFolder.exists() && !dstFolder.mkdirs())
                    {
                        DebugLog.error(TAG, "Can't create the directory:" + dstCacheFolderPath);
                        errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                        
                        result = false;
                    }
                    else
                    {
                        // listFiles gives null when the folder can't be listed, which is reported
                        // with the Iwt_Error_File_Get_Info text.
                        File[] list = srcFolder.listFiles();
                        
                        if(list == null)
                        {
                            DebugLog.error(TAG, "Can't get the item list of the source directory.");
                            errorMessage.append(StringResource.getInstance().getText("Iwt_Error_File_Get_Info"));
                            
                            result = false;
                        }
                        else
                        {
                            int i;
                            for(i = 0; i < list.length; ++i)
                            {
                                String srcPath = list[i].getAbsolutePath();
                                // The target path keeps the part after the source folder path. For
                                // example, folder /s/c/A, entry /s/c/A/x.dat and target folder
                                // /t/c/B give /t/c/B/x.dat. This requires getAbsolutePath to start
                                // with the folder path exactly as given.
                                String dstPath = dstCacheFolderPath + srcPath.substring(srcCacheFolderPath.length());
                                
                                DebugLog.debug(TAG, "SrcPath:" + srcPath);
                                DebugLog.debug(TAG, "DstPath:" + dstPath);
                                
                                // Entries copied before a failure stay on the target; changeArt
                                // removes them through deleteArt.
                                if(!copyFile(srcPath, dstPath))
                                {
                                    DebugLog.error(TAG, "Failed to copy the cache file.");
                                    errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                                    
                                    result = false;
                                    break;
                                }
                            }
                            
                            // i reaches list.length only when no entry broke the loop. An empty
                            // folder passes both this check and the next.
                            if(i == list.length)
                            {
                                // すべてのキャッシュファイルのコピーができた
                                result = true;
                            }
                            
                            if(list.length <= 0)
                            {
                                DebugLog.debug(TAG, "There are no items in the source directory:" + srcCacheFolderPath);
                                
                                result = true;
                            }
                        }
                    }
                }
                
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the external storage.");
                errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same steps as copyCacheFolder, applied to the art's editing folder. Partial copies are left
     * for the caller's deleteArt to remove.
     */
    private boolean copyEditingFolder(String srcArtName, String dstArtName, boolean useExternal, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        String srcEditingFolderPath = ApplicationUtil.getArtEditingFolderPath(srcArtName, !useExternal);
        String dstEditingFolderPath = ApplicationUtil.getArtEditingFolderPath(dstArtName, useExternal);
        
        if(srcEditingFolderPath != null && (dstEditingFolderPath != null || useExternal))
        {
            if(dstEditingFolderPath != null)
            {
                // 編集ファイルのコピー
                DebugLog.debug(TAG, "SrcEditingFolderPath:" + srcEditingFolderPath);
                DebugLog.debug(TAG, "DstEditingFolderPath:" + dstEditingFolderPath);
                
                File srcFolder = new File(srcEditingFolderPath);
                // A missing editing folder is success, so arts without one still move.
                if(!srcFolder.exists())
                {
                    // 変更元になるファイルが存在しない場合
                    DebugLog.debug(TAG, "The source editing directory doesn't exist.");
                    
                    result = true;
                }
                else
                {
                    File dstFolder = new File(dstEditingFolderPath);
                    // The target editing folder is created before listing, as in copyCacheFolder.
                    if(!dstFolder.exists() && !dstFolder.mkdirs())
                    {
                        DebugLog.error(TAG, "Can't create the directory:" + dstEditingFolderPath);
                        errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                        
                        result = false;
                    }
                    else
                    {
                        File[] list = srcFolder.listFiles();
                        
                        if(list == null)
                        {
                            DebugLog.error(TAG, "Can't get the item list of the source directory.");
                            errorMessage.append(StringResource.getInstance().getText("Iwt_Error_File_Get_Info"));
                            
                            result = false;
                        }
                        else
                        {
                            int i;
                            for(i = 0; i < list.length; ++i)
                            {
                                String srcPath = list[i].getAbsolutePath();
                                // Same suffix rule as in copyCacheFolder: the path after the
                                // source folder is appended to the target folder.
                                String dstPath = dstEditingFolderPath + srcPath.substring(srcEditingFolderPath.length());
                                
                                DebugLog.debug(TAG, "SrcPath:" + srcPath);
                                DebugLog.debug(TAG, "DstPath:" + dstPath);
                                
                                if(!copyFile(srcPath, dstPath))
                                {
                                    DebugLog.error(TAG, "Failed to copy the cache file.");
                                    errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                                    
                                    result = false;
                                    break;
                                }
                            }
                            
                            if(i == list.length)
                            {
                                // すべての編集ファイルのコピーができた
                                result = true;
                            }
                            
                            if(list.length <= 0)
                            {
                                DebugLog.debug(TAG, "There are no items in the source directory:" + srcEditingFolderPath);
                                
                                result = true;
                            }
                        }
                    }
                }
                
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the external storage.");
                errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Can't access to the storage.");
            errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Deletes the arts on the side they came from: internal for Internal2External, external for
     * External2Internal. Any other direction does nothing.
     */
    private void deleteSourceArtFiles(List<ArtInformation> artInfoList, ArtListViewMode viewMode, MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteArtFiles(artInfoList, viewMode, false);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteArtFiles(artInfoList, viewMode, true);
        }
    }
    
    /**
     * Deletes the arts on the side they were copied to, the opposite side from
     * deleteSourceArtFiles. It is used to undo copies, so the entries must carry their target
     * names.
     */
    private void deleteTargetArtFiles(List<ArtInformation> artInfoList, ArtListViewMode viewMode, MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteArtFiles(artInfoList, viewMode, true);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteArtFiles(artInfoList, viewMode, false);
        }
    }
    
    /**
     * Calls deleteArt for each entry by its current name on one side. A null list or mode only
     * logs.
     */
    private void deleteArtFiles(List<ArtInformation> artInfoList, ArtListViewMode viewMode, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artInfoList != null && viewMode != null)
        {
            if(useExternal)
            {
                DebugLog.debug(TAG, "Remove external storage files start.");
            }
            else
            {
                DebugLog.debug(TAG, "Remove internal storage files start.");
            }
            
            // An entry whose name is null or empty is skipped inside deleteArt with a log line.
            for(ArtInformation artInfo : artInfoList)
            {
                DebugLog.debug(TAG, "Remove art start: " + artInfo.getArtName());
                deleteArt(artInfo.getArtName(), viewMode, useExternal);
                DebugLog.debug(TAG, "Remove art end: " + artInfo.getArtName());
            }
            
            if(useExternal)
            {
                DebugLog.debug(TAG, "Remove external storage files end.");
            }
            else
            {
                DebugLog.debug(TAG, "Remove internal storage files end.");
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
        }
    }
    
    /**
     * Deletes the vector file and thumbnail of one art on one side, and for My Gallery also its
     * movie, cache folder and editing folder, matching the copy steps of changeArt. Each delete is
     * best effort: failures are logged and the remaining deletes still run.
     */
    private void deleteArt(String artName, ArtListViewMode viewMode, boolean useExternal)
    {
        if(artName != null && artName.length() > 0 && viewMode != null)
        {
            deleteVectorFile(artName, viewMode, useExternal);
            
            deleteThumbnailFile(artName, viewMode, useExternal);
            
            // Only My Gallery arts have the movie, cache and editing data that changeArt copies.
            if(viewMode == ArtListViewMode.MyGallery)
            {
                deleteMovieFile(artName, useExternal);
                deleteCacheFolder(artName, useExternal);
                deleteEditingFolder(artName, useExternal);
            }
        }
        else
        {
            DebugLog.error("ChangeSaveStorageTask", "Parameters can't be a null or empty.");
        }
    }
    
    /**
     * A null path from getVectorFilePath is logged as unreachable external storage and nothing is
     * deleted. A file that does not exist is skipped quietly.
     */
    private void deleteVectorFile(String artName, ArtListViewMode viewMode, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artName != null && artName.length() > 0 && viewMode != null)
        {
            String vectorFilePath = getVectorFilePath(artName, viewMode, useExternal);
            if(vectorFilePath == null)
            {
                DebugLog.warn(TAG, "Can't access to the external storage.");
            }
            else
            {
                File file = new File(vectorFilePath);
                if(file.exists())
                {
                    DebugLog.debug(TAG, "Remove the vector file: " + vectorFilePath);
                    if(!file.delete())
                    {
                        DebugLog.warn(TAG, "Failed to remove the vector file.");
                    }
                }
            }
        }
        else
        {
            DebugLog.warn(TAG, "Parameters can't be a null or empty.");
        }
    }
    
    /**
     * Same handling as deleteVectorFile, for the thumbnail path from getThumbnailPath.
     */
    private void deleteThumbnailFile(String artName, ArtListViewMode viewMode, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artName != null && artName.length() > 0 && viewMode != null)
        {
            String thumbnailFilePath = getThumbnailPath(artName, viewMode, useExternal);
            if(thumbnailFilePath == null)
            {
                DebugLog.warn(TAG, "Can't access to the external storage.");
            }
            else
            {
                File file = new File(thumbnailFilePath);
                if(file.exists())
                {
                    DebugLog.debug(TAG, "Remove the thumbnail image file: " + thumbnailFilePath);
                    
                    if(!file.delete())
                    {
                        DebugLog.warn(TAG, "Failed to remove the thumbnail image file.");
                    }
                }
            }
        }
        else
        {
            DebugLog.warn(TAG, "Parameters can't be a null or empty.");
        }
    }
    
    /**
     * Same handling as deleteVectorFile, for the movie file path from
     * ApplicationUtil.getMovieFilePath.
     */
    private void deleteMovieFile(String artName, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artName != null && artName.length() > 0)
        {
            String movieFilePath = ApplicationUtil.getMovieFilePath(artName, useExternal);
            if(movieFilePath == null)
            {
                DebugLog.warn(TAG, "Can't access to the external storage.");
            }
            else
            {
                File file = new File(movieFilePath);
                if(file.exists())
                {
                    DebugLog.debug(TAG, "Remove the movie file: " + movieFilePath);
                    if(!file.delete())
                    {
                        DebugLog.warn(TAG, "Failed to remove the movie file.");
                    }
                }
            }
        }
        else
        {
            DebugLog.warn(TAG, "Parameter can't be a null or empty.");
        }
    }
    
    /**
     * Deletes the files directly inside the art's cache folder, then the folder itself.
     * File.delete removes a subfolder only when it is empty, so a nested folder with contents
     * stays, and then so does this folder, with warnings logged.
     */
    private void deleteCacheFolder(String artName, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artName != null && artName.length() > 0)
        {
            String cacheFolderPath = ApplicationUtil.getArtCacheFolderPath(artName, useExternal);
            if(cacheFolderPath == null)
            {
                DebugLog.warn(TAG, "Can't access to the external storage.");
            }
            else
            {
                File folder = new File(cacheFolderPath);
                if(folder.exists())
                {
                    // A folder that can't be listed is left in place, together with everything in
                    // it.
                    File[] children = folder.listFiles();
                    if(children == null)
                    {
                        DebugLog.warn(TAG, "Can't get the list of children: " + cacheFolderPath);
                    }
                    else
                    {
                        // Only direct children are deleted; there is no recursion here.
                        for(File child : children)
                        {
                            DebugLog.debug(TAG, "Remove the file: " + child.getAbsolutePath());
                            if(!child.delete())
                            {
                                DebugLog.warn(TAG, "Failed to remove the file.");
                            }
                        }
                        
                        DebugLog.debug(TAG, "Remove the directory: " + cacheFolderPath);
                        // The folder delete is tried even when some children failed; it succeeds
                        // only if the folder ended up empty.
                        if(!folder.delete())
                        {
                            DebugLog.warn(TAG, "Failed to remove the directory: " + cacheFolderPath);
                        }
                    }
                }
            }
        }
        else
        {
            DebugLog.warn(TAG, "Parameter can't be a null or empty.");
        }
    }
    
    /**
     * Same steps as deleteCacheFolder, applied to the art's editing folder.
     */
    private void deleteEditingFolder(String artName, boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        if(artName != null && artName.length() > 0)
        {
            String editingFolderPath = ApplicationUtil.getArtEditingFolderPath(artName, useExternal);
            if(editingFolderPath == null)
            {
                DebugLog.warn(TAG, "Can't access to the external storage.");
            }
            else
            {
                // A missing editing folder needs no work and logs nothing.
                File folder = new File(editingFolderPath);
                if(folder.exists())
                {
                    File[] children = folder.listFiles();
                    if(children == null)
                    {
                        DebugLog.warn(TAG, "Can't get the list of children: " + editingFolderPath);
                    }
                    else
                    {
                        for(File child : children)
                        {
                            DebugLog.debug(TAG, "Remove the file: " + child.getAbsolutePath());
                            if(!child.delete())
                            {
                                DebugLog.warn(TAG, "Failed to remove the file.");
                            }
                        }
                        
                        DebugLog.debug(TAG, "Remove the directory: " + editingFolderPath);
                        if(!folder.delete())
                        {
                            DebugLog.warn(TAG, "Failed to remove the directory: " + editingFolderPath);
                        }
                    }
                }
            }
        }
        else
        {
            DebugLog.warn(TAG, "Parameter can't be a null or empty.");
        }
    }
    
    /**
     * Copies each entry of the crash dump directory to the target side, with the same checks and
     * suffix path rule as copyCacheFolder. Unlike the art copies, a null argument returns false
     * without appending to the buffer.
     */
    private boolean copyCrashDumpFiles(MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        if(direction != null && errorMessage != null)
        {
            String srcCrashDumpFileDirectoryPath;
            String dstCrashDumpFileDirectoryPath;
            
            boolean useExternal = direction == MoveDirection.Internal2External;
            
            
            srcCrashDumpFileDirectoryPath = ApplicationUtil.getCrashDumpFileDirectoryPath(!useExternal);
            dstCrashDumpFileDirectoryPath = ApplicationUtil.getCrashDumpFileDirectoryPath(useExternal);
            
            // With Internal2External and an unreachable external path, it reports external storage
            // unreadable. A null source path, or a null internal target path for
            // External2Internal, reports storage unreadable.
            if(srcCrashDumpFileDirectoryPath != null && (dstCrashDumpFileDirectoryPath != null || useExternal))
            {
                if(dstCrashDumpFileDirectoryPath != null)
                {
                    // クラッシュダンプファイルのコピー
                    DebugLog.debug(TAG, "SrcCrashDumpFileDirectoryPath:" + srcCrashDumpFileDirectoryPath);
                    DebugLog.debug(TAG, "DstCrashDumpFileDirectoryPath:" + dstCrashDumpFileDirectoryPath);
                    
                    File srcFolder = new File(srcCrashDumpFileDirectoryPath);
                    // A missing source directory means there are no crash dumps to move, which
                    // counts as success.
                    if(!srcFolder.exists())
                    {
                        // 変更元になるディレクトリが存在しない場合
                        DebugLog.debug(TAG, "The source crash dump file directory doesn't exist.");
                        
                        result = true;
                    }
                    else
                    {
                        File dstFolder = new File(dstCrashDumpFileDirectoryPath);
                        // The target directory was already made by createStorageDirectories, so
                        // this mkdirs normally does nothing.
                        if(!dstFolder.exists() && !dstFolder.mkdirs())
                        {
                            DebugLog.error(TAG, "Can't create the directory:" + dstCrashDumpFileDirectoryPath);
                            errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                            
                            result = false;
                        }
                        else
                        {
                            File[] list = srcFolder.listFiles();
                            
                            if(list == null)
                            {
                                DebugLog.error(TAG, "Can't get the item list of the source directory.");
                                errorMessage.append(StringResource.getInstance().getText("Iwt_Error_File_Get_Info"));
                                
                                result = false;
                            }
                            else
                            {
                                int i;
                                for(i = 0; i < list.length; ++i)
                                {
                                    String srcPath = list[i].getAbsolutePath();
                                    // For a source directory /s/d and entry /s/d/dump1, the copy
                                    // goes to the target directory plus /dump1.
                                    String dstPath = dstCrashDumpFileDirectoryPath + srcPath.substring(srcCrashDumpFileDirectoryPath.length());
                                    
                                    DebugLog.debug(TAG, "SrcPath:" + srcPath);
                                    DebugLog.debug(TAG, "DstPath:" + dstPath);
                                    
                                    if(!copyFile(srcPath, dstPath))
                                    {
                                        DebugLog.error(TAG, "Failed to copy the cache file.");
                                        errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                                        
                                        result = false;
                                        break;
                                    }
                                }
                                
                                // i equals list.length only when no entry failed.
                                if(i == list.length)
                                {
                                    // すべてのクラッシュダンプファイルのコピーができた
                                    result = true;
                                }
                                
                                if(list.length <= 0)
                                {
                                    DebugLog.debug(TAG, "There are no items in the source directory:" + srcCrashDumpFileDirectoryPath);
                                    
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    DebugLog.error(TAG, "Can't access to the external storage.");
                    errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                    
                    result = false;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the storage.");
                errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same procedure as copyCrashDumpFiles, applied to the vector file fix log folder.
     * changeStorageWithArts calls it only after the crash dumps were copied.
     */
    private boolean copyVectorFileFixLogs(MoveDirection direction, StringBuffer errorMessage)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        boolean result = false;
        
        if(direction != null && errorMessage != null)
        {
            String srcVectorFileFixLogFolderPath;
            String dstVectorFileFixLogFolderPath;
            
            boolean useExternal = direction == MoveDirection.Internal2External;
            
            
            srcVectorFileFixLogFolderPath = ApplicationUtil.getVectorFileFixLogFolderPath(!useExternal);
            dstVectorFileFixLogFolderPath = ApplicationUtil.getVectorFileFixLogFolderPath(useExternal);
            
            // Same null-path rule as copyCrashDumpFiles.
            if(srcVectorFileFixLogFolderPath != null && (dstVectorFileFixLogFolderPath != null || useExternal))
            {
                if(dstVectorFileFixLogFolderPath != null)
                {
                    // ベクターファイル修復ログファイルのコピー
                    DebugLog.debug(TAG, "SrcVectorFileFixLogFolderPath:" + srcVectorFileFixLogFolderPath);
                    DebugLog.debug(TAG, "DstVectorFileFixLogFolderPath:" + dstVectorFileFixLogFolderPath);
                    
                    File srcFolder = new File(srcVectorFileFixLogFolderPath);
                    if(!srcFolder.exists())
                    {
                        // 変更元になるディレクトリが存在しない場合
                        DebugLog.debug(TAG, "The source vector file fix log folder doesn't exist.");
                        
                        result = true;
                    }
                    else
                    {
                        File dstFolder = new File(dstVectorFileFixLogFolderPath);
                        // This folder is not made by createStorageDirectories, so it may be
                        // created here on the target.
                        if(!dstFolder.exists() && !dstFolder.mkdirs())
                        {
                            DebugLog.error(TAG, "Can't create the directory:" + dstVectorFileFixLogFolderPath);
                            errorMessage.append(this.context.getString(R.string.art_list_error_create_directory));
                            
                            result = false;
                        }
                        else
                        {
                            File[] list = srcFolder.listFiles();
                            
                            if(list == null)
                            {
                                DebugLog.error(TAG, "Can't get the item list of the source directory.");
                                errorMessage.append(StringResource.getInstance().getText("Iwt_Error_File_Get_Info"));
                                
                                result = false;
                            }
                            else
                            {
                                int i;
                                for(i = 0; i < list.length; ++i)
                                {
                                    String srcPath = list[i].getAbsolutePath();
                                    // Same suffix rule: the entry path after the source folder is
                                    // appended to the target folder.
                                    String dstPath = dstVectorFileFixLogFolderPath + srcPath.substring(srcVectorFileFixLogFolderPath.length());
                                    
                                    DebugLog.debug(TAG, "SrcPath:" + srcPath);
                                    DebugLog.debug(TAG, "DstPath:" + dstPath);
                                    
                                    if(!copyFile(srcPath, dstPath))
                                    {
                                        DebugLog.error(TAG, "Failed to copy the cache file.");
                                        errorMessage.append(this.context.getString(R.string.art_list_error_copy_file));
                                        
                                        result = false;
                                        break;
                                    }
                                }
                                
                                if(i == list.length)
                                {
                                    // すべてのベクターファイル修復ログファイルのコピーができた
                                    result = true;
                                }
                                
                                if(list.length <= 0)
                                {
                                    DebugLog.debug(TAG, "There are no items in the source directory:" + srcVectorFileFixLogFolderPath);
                                    
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    DebugLog.error(TAG, "Can't access to the external storage.");
                    errorMessage.append(ApplicationUtil.getExternalStorageUnreadableMessage());
                    
                    result = false;
                }
            }
            else
            {
                DebugLog.error(TAG, "Can't access to the storage.");
                errorMessage.append(ApplicationUtil.getStorageUnreadableMessage());
                
                result = false;
            }
        }
        else
        {
            DebugLog.error(TAG, "Parameters can't be a null.");
            
            result = false;
        }
        
        return result;
    }
    
    /**
     * Deletes every direct entry of the crash dump directory on one side but leaves the directory,
     * which removeStorageDirectories handles. An absent, unlistable or empty directory is only
     * logged. It is used on the target side to undo and on the source side after a full move.
     */
    private void deleteCrashDumpFiles(boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        String crashDumpFileDirectoryPath;
        File file;
        
        
        if(useExternal)
        {
            DebugLog.debug(TAG, "Remove external storage files start.");
        }
        else
        {
            DebugLog.debug(TAG, "Remove internal storage files start.");
        }
        
        crashDumpFileDirectoryPath = ApplicationUtil.getCrashDumpFileDirectoryPath(useExternal);
        
        file = new File(crashDumpFileDirectoryPath);
        if(!file.exists())
        {
            DebugLog.debug(TAG, "The crash dump file directory doesn't exist.");
        }
        else
        {
            File[] list = file.listFiles();
            
            // An unlistable directory is only a warning; nothing is deleted.
            if(list == null)
            {
                DebugLog.warn(TAG, "Can't get the item list of the crash dump file directory:" + crashDumpFileDirectoryPath);
            }
            else if(list.length <= 0)
            {
                DebugLog.debug(TAG, "There are no items in the crash dump file directory:" + crashDumpFileDirectoryPath);
            }
            else
            {
                // Each entry is deleted with File.delete, so a subfolder with contents stays and a
                // warning is logged.
                for(int i = 0; i < list.length; ++i)
                {
                    File onFile = list[i];
                    
                    DebugLog.debug(TAG, "Remove the crash dump file: " + onFile.getAbsolutePath());
                    if(!onFile.delete())
                    {
                        DebugLog.warn(TAG, "Failed to remove the crash dump file.");
                    }
                }
                
                // The end line is logged only when the directory had entries.
                if(useExternal)
                {
                    DebugLog.debug(TAG, "Remove external storage files end.");
                }
                else
                {
                    DebugLog.debug(TAG, "Remove internal storage files ebd.");
                }
            }
        }
    }
    
    /**
     * Same steps as deleteCrashDumpFiles, applied to the vector file fix log folder.
     */
    private void deleteVectorFileFixLogs(boolean useExternal)
    {
        final String TAG = "ChangeSaveStorageTask";
        
        String vectorFileFixLogFolderPath;
        File file;
        
        
        if(useExternal)
        {
            DebugLog.debug(TAG, "Remove external storage files start.");
        }
        else
        {
            DebugLog.debug(TAG, "Remove internal storage files start.");
        }
        
        vectorFileFixLogFolderPath = ApplicationUtil.getVectorFileFixLogFolderPath(useExternal);
        
        // The path from getVectorFileFixLogFolderPath is used without a null check before new
        // File.
        file = new File(vectorFileFixLogFolderPath);
        if(!file.exists())
        {
            DebugLog.debug(TAG, "The vector file fix log folder doesn't exist.");
        }
        else
        {
            File[] list = file.listFiles();
            
            if(list == null)
            {
                DebugLog.warn(TAG, "Can't get the item list of the vector file fix log folder:" + vectorFileFixLogFolderPath);
            }
            else if(list.length <= 0)
            {
                DebugLog.debug(TAG, "There are no items in the vector file fix log folder:" + vectorFileFixLogFolderPath);
            }
            else
            {
                // Deletes each direct entry; failures are logged and the loop goes on.
                for(int i = 0; i < list.length; ++i)
                {
                    File onFile = list[i];
                    
                    DebugLog.debug(TAG, "Remove the vector file fix log: " + onFile.getAbsolutePath());
                    if(!onFile.delete())
                    {
                        DebugLog.warn(TAG, "Failed to remove the vector file fix log.");
                    }
                }
                
                if(useExternal)
                {
                    DebugLog.debug(TAG, "Remove external storage files end.");
                }
                else
                {
                    DebugLog.debug(TAG, "Remove internal storage files ebd.");
                }
            }
        }
    }
    
    /**
     * The source side is internal for Internal2External and external for External2Internal. Other
     * values do nothing.
     */
    private void deleteSourceCrashDumpFiles(MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteCrashDumpFiles(false);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteCrashDumpFiles(true);
        }
    }
    
    /**
     * Works on the opposite side from deleteSourceCrashDumpFiles, and deletes every entry there,
     * not only those this task copied.
     */
    private void deleteTargetCrashDumpFiles(MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteCrashDumpFiles(true);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteCrashDumpFiles(false);
        }
    }
    
    /**
     * Same side mapping as deleteSourceCrashDumpFiles, for the fix logs.
     */
    private void deleteSourceVectorFileFixLogs(MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteVectorFileFixLogs(false);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteVectorFileFixLogs(true);
        }
    }
    
    /**
     * Same side mapping as deleteTargetCrashDumpFiles. Every entry in the target fix log folder is
     * deleted.
     */
    private void deleteTargetVectorFileFixLogs(MoveDirection direction)
    {
        if(direction == MoveDirection.Internal2External)
        {
            deleteVectorFileFixLogs(true);
        }
        else if(direction == MoveDirection.External2Internal)
        {
            deleteVectorFileFixLogs(false);
        }
    }
    
    
    /**
     * Runs on the UI thread from onPostExecute. true reports success; false passes errorMessage to
     * onChangeStorageFailed. doInBackground sets that message on every failure that is not a
     * cancel.
     */
    protected void onChangeResult(Boolean result) {
        if(this.listener == null)
        {
            return;
        }
        
        // result is unboxed here; doInBackground returns a non-null Boolean on every path.
        if(result)
        {
            this.listener.onChangeStorageSucceeded();
        }
        else
        {
            // エラー表示
            this.listener.onChangeStorageFailed(this.errorMessage);
        }
    }
    
    /**
     * Called from onCancelled on the UI thread. The result is ignored, and the listener is told
     * only that the move was cancelled, with no failure message.
     */
    protected void onChangeCancelled(Boolean result) {
        // キャンセル後のリストクリア処理
        if(this.listener != null)
        {
            this.listener.onChangeStorageCancelled();
        }
    }
}
