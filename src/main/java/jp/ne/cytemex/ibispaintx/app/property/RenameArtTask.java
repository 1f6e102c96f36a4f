/*
 * Renames every on-disk piece of one artwork from oldName to newName as an Android AsyncTask, then
 * undoes the work if any piece fails. onPreExecute disables touch on the activity. doInBackground
 * runs renameArtFiles, which does a fixed chain of moves and folder steps and stops at the first
 * failure. On a failure, rollbackRename replays the same steps in reverse with the names swapped.
 * onPostExecute re-enables touch and either shows the error or sets RESULT_OK and finishes the
 * activity. Each step returns null for success or a message for failure. The rollback changes the
 * shared artInfo and metaInformation objects and saves the configuration.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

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
import jp.ne.paintx.app.R;

/**
 * アート作品の名前の変更を行う非同期タスク
 */
class RenameArtTask extends AsyncTask<Void, Void, String>
{
    /**
     * アート作品情報を編集するアクティビティ
     */
    final ArtPropertyActivity activity;
    /**
     * 変更前のアート作品の名前
     */
    private String oldName;
    /**
     * 変更後のアート作品の名前
     */
    private String newName;
    /**
     * 設定
     */
    private ArtInformation artInfo;
    /**
     * アート作品のメタ情報
     */
    private ArtMetaInformation metaInformation;
    /**
     * アクティビティ実行時に渡されるインテントデータ
     */
    private Intent intent;

    /**
     * アート作品情報を編集するアクティビティから非同期タスクを初期化するコンストラクタ
     * @param activity アート作品情報を編集するアクティビティ
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @param artInfo アート作品情報
     * @param metaInformation アート作品のメタ情報
     * @param intent アクティビティ実行時に渡されるインテントデータ
     */
    public RenameArtTask(ArtPropertyActivity activity, String oldName, String newName, ArtInformation artInfo, ArtMetaInformation metaInformation, Intent intent)
    {
        // The constructor stores references only. The rollback writes the old name into
        // artInfo and metaInformation, so the caller's objects reflect a failed rename.
        this.activity = activity;
        this.oldName = oldName;
        this.newName = newName;
        this.artInfo = artInfo;
        this.metaInformation = metaInformation;
        // The same intent object is later passed to handleUploadRequest and returned as result
        // data, so whatever those calls put into it goes back to the caller.
        this.intent = intent;
    }

    /**
     * AsyncTask calls this on the UI thread before doInBackground starts. Touch stays disabled
     * through the whole rename and any rollback, and only onPostExecute turns it back on.
     */
    @Override
    protected void onPreExecute()
    {
        this.activity.disableTouch();
    }

    /**
     * ファイル操作を別スレッドで処理する。
     * @param params 不使用。
     * @return エラーメッセージ。エラーが無ければnull
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(Void... params)
    {
        String message = null;
        // Both names must be non-null and non-empty, or no file is touched. In that case message
        // stays null and onPostExecute takes the success path. For example, an empty newName still
        // reaches setResult and finish when handleUploadRequest returns true.
        if (this.oldName != null && this.oldName.length() > 0 && this.newName != null && this.newName.length() > 0)
        {
            DebugLog.info("RenameArtTask", "Start task");
            // Wall-clock start time, used only for the finish log line below.
            long startTime = System.currentTimeMillis();
            message = this.renameArtFiles(this.oldName, this.newName);
            if (message != null && message.length() > 0)
            {
                // Rollback runs only for a non-empty message. Its own failures are only logged, so
                // the returned string always describes the forward step that failed, never the
                // state after rollback.
                this.rollbackRename(this.oldName, this.newName);
            }
            DebugLog.info("RenameArtTask", "Finish task time:" + (System.currentTimeMillis() - startTime) + "ms");
        }
        // This value becomes the result argument of onPostExecute, where null or empty means
        // success.
        return message;
    }

    /**
     * エラーがあればエラーダイアログを表示し、エラーが無ければ結果を設定してアクティビティを終了する。
     * @param result doInBackground()から渡されるエラーメッセージ
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result)
    {
        // Touch is re-enabled before branching so the user can interact with the error dialog or
        // leave the screen in either case.
        this.activity.enableTouch();
        if (result != null && result.length() > 0)
        {
            // ファイル操作でエラーが発生した場合はエラーダイアログを表示
            this.showErrorDialog(result);
        }
        else
        {
            // ファイル操作に成功した場合は結果を設定してアクティビティを終了する
            if (this.activity.handleUploadRequest(this.intent))
            {
                // Reached only when the rename succeeded and handleUploadRequest returned true.
                // When it returns false, the activity stays open and no result is set here.
                this.activity.setResult(Activity.RESULT_OK, this.intent);
                this.activity.finish();
            }
        }
    }

    // ファイル操作を行う(処理の土台)
    /**
     * 各ファイルの名前の変更を行う
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameArtFiles(String oldName, String newName)
    {
        // サムネイル画像の名前変更
        String message = this.renameThumbnail(oldName, newName);
        // The steps run in a fixed order, and the first failing one ends the pass. Its detail is
        // wrapped in a step-specific resource string by formatErrorMessage and returned, and every
        // step before it stays done for rollbackRename to reverse. For example, if renameMovieFile
        // fails, the thumbnail and vector file already carry the new name.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the thumbnail image of the My Gallery:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_thumbnail, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the thumbnail image of the My Gallery is OK.");

        // ベクター画像の名前変更
        message = this.renameVectorFile(oldName, newName);
        // The vector file moves second. It is the only move that refuses a destination that
        // already exists.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the vector file:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_vector_file, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the vector file is OK.");

        // 再生用動画の名前変更
        message = this.renameMovieFile(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the movie file:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_movie, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the movie file is OK.");

        // キャッシュ用フォルダの作成
        message = this.createCacheFolder(newName);
        // The new-name folders must exist before the redo, undo cache and layer image steps,
        // because renameLayerImageFiles moves each layer file into the new cache folder path.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to create the cache directory:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_create_cache_folder, message);
        }
        DebugLog.debug("RenameArtTask", "Creating the cache directory is OK.");

        // 作品編集中データ用フォルダの作成
        message = this.createEditingFolder(newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to create the editing directory:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_create_editing_folder, message);
        }
        DebugLog.debug("RenameArtTask", "Creating the editing directory is OK.");

        // 「やり直し」ファイルの名前変更
        message = this.renameRedoFile(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the redo file:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_redo_file, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the redo file is OK.");

        // キャッシュファイルと「元に戻す」ファイルの名前変更
        message = this.renameUndoCacheFiles(oldName, newName);
        // The undo and cache files are renamed by native code from the two names, not from paths
        // built here.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the undo cache files:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_undo_file, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the undo cache files is OK.");

        // レイヤーイメージファイルの名前変更
        message = this.renameLayerImageFiles(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the layer image files:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_layer_image_file, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the layer image files is OK.");

        // 一時ファイルのメタ情報の名前変更
        message = this.renameTemporaryMetaInfo(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the temporary meta info file:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_temporary_meta_info, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the temporary meta info file is OK.");

        // 一時ファイルの再生用動画の名前変更
        message = this.renameTemporaryMovie(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rename the temporary movie file:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_temporary_movie, message);
        }
        DebugLog.debug("RenameArtTask", "Renaming the temporary movie file is OK.");

        // キャッシュ用フォルダの削除
        message = this.removeCacheFolder(oldName);
        // The old-name folders are removed last. java.io.File.delete() removes only an empty
        // directory, so this must follow the steps that move files out of them. Any file left
        // inside makes delete return false, and the step fails.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to remove the cache directory:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_remove_cache_folder, message);
        }
        DebugLog.debug("RenameArtTask", "Removing the cache directory is OK.");

        // 作品編集中データ用フォルダの削除
        message = this.removeEditingFolder(oldName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to remove the editing directory:" + message);
            return this.formatErrorMessage(R.string.art_property_rename_error_remove_editing_folder, message);
        }
        DebugLog.debug("RenameArtTask", "Removing the editing directory is OK.");

        // Null here means every step in the chain succeeded.
        return null;
    }

    // ファイル操作(各ファイル)
    /**
     * マイギャラリーのサムネイル画像の名前を変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameThumbnail(String oldName, String newName)
    {
        // パスを取得
        String oldPath = ApplicationUtil.getMyGalleryThumbnailPath(oldName);
        String newPath = ApplicationUtil.getMyGalleryThumbnailPath(newName);
        // A null path from ApplicationUtil gives the unreadable-storage message. Writability is
        // checked only afterwards, so the unreadable message wins when both conditions hold.
        if (oldPath == null || newPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // 移動を実行
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        // With overwrite true, an existing thumbnail at the new-name path is deleted and replaced.
        // A missing old thumbnail counts as success, because moveFile skips missing sources.
        return this.moveFile(oldPath, newPath, true);
    }

    /**
     * ベクター画像のファイル名を変更する。変更後のファイルが既に存在する場合はエラーとする
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameVectorFile(String oldName, String newName)
    {
        // パスを取得
        String oldPath = ApplicationUtil.getMyGalleryVectorFilePath(oldName);
        String newPath = ApplicationUtil.getMyGalleryVectorFilePath(newName);
        if (oldPath == null || newPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        // This check comes before moveFile, so an existing destination fails the step even when
        // the source vector file is absent. moveFile with overwrite false refuses only when the
        // source exists. In rollback, when the forward move never happened, the old-name file is
        // still in place, so this refuses and leaves both files untouched.
        if ((new File(newPath)).exists())
        {
            return StringResource.getInstance().getText("Iwt_Error_File_Move");
        }
        return this.moveFile(oldPath, newPath, false);
    }

    /**
     * 再生用動画のファイル名を変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameMovieFile(String oldName, String newName)
    {
        // パスを取得
        String oldPath = ApplicationUtil.getMovieFilePath(oldName);
        String newPath = ApplicationUtil.getMovieFilePath(newName);
        if (oldPath == null || newPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // 書き込み可能か確認して移動を実行
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        // The same pattern as the thumbnail: the destination is overwritten, and a missing source
        // movie is success.
        return this.moveFile(oldPath, newPath, true);
    }

    /**
     * 作品毎のキャッシュ用フォルダを作成する。
     * @param name アート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String createCacheFolder(String name)
    {
        // パスを取得
        String path = ApplicationUtil.getArtCacheFolderPath(name);
        if (path == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // キャッシュ用フォルダを作成
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        File file = new File(path);
        if (file.exists())
        {
            // An existing directory counts as success, so creating a folder that is already there
            // does not fail. Rollback relies on this when it calls createCacheFolder(oldName) on a
            // folder that was never removed. A regular file at the path returns a fixed English
            // text rather than a resource string.
            return file.isDirectory() ? null : "The cache folder is not the directory.";
        }
        // mkdirs also creates any missing parent directories. It returns false if the folder could
        // not be made.
        if (!file.mkdirs())
        {
            return StringResource.getInstance().getText("Iwt_Error_File_Create_Directory");
        }
        return null;
    }

    /**
     * 作品毎のキャッシュ用フォルダを削除する。
     * @param name アート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String removeCacheFolder(String name)
    {
        // パスを取得
        String path = ApplicationUtil.getArtCacheFolderPath(name);
        if (path == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        File file = new File(path);
        // A folder that is already absent counts as success. So removing a folder that the forward
        // pass never created, as rollback may do for newName, returns null.
        if (file.exists())
        {
            // キャッシュ用フォルダを削除
            if (!file.isDirectory())
            {
                return "The cache folder is not the directory.";
            }
            // delete fails on a directory that still has entries, and the step then reports a
            // delete error.
            if (!file.delete())
            {
                return StringResource.getInstance().getText("Iwt_Error_File_Delete");
            }
        }
        return null;
    }

    /**
     * 作品編集中データ用フォルダを作成する。
     * @param name アート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String createEditingFolder(String name)
    {
        // パスを取得
        String path = ApplicationUtil.getArtEditingFolderPath(name);
        if (path == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // 作品編集中データ用フォルダを作成
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        File file = new File(path);
        if (file.exists())
        {
            // Like createCacheFolder, an existing directory counts as success, and an existing
            // non-directory at the path is an error.
            return file.isDirectory() ? null : "The editing folder is not the directory.";
        }
        if (!file.mkdirs())
        {
            return StringResource.getInstance().getText("Iwt_Error_File_Create_Directory");
        }
        return null;
    }

    /**
     * 作品編集中データ用フォルダを削除する。
     * @param name アート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String removeEditingFolder(String name)
    {
        // パスを取得
        String path = ApplicationUtil.getArtEditingFolderPath(name);
        if (path == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        File file = new File(path);
        // A missing editing folder counts as success, and a non-empty one fails on delete.
        if (file.exists())
        {
            // 作品編集中データ用フォルダを削除
            if (!file.isDirectory())
            {
                return "The editing folder is not the directory.";
            }
            if (!file.delete())
            {
                return StringResource.getInstance().getText("Iwt_Error_File_Delete");
            }
        }
        return null;
    }

    /**
     * 「やり直し」ファイル名を変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameRedoFile(String oldName, String newName)
    {
        // パスを取得
        String oldPath = ApplicationUtil.getRedoFilePath(oldName);
        String newPath = ApplicationUtil.getRedoFilePath(newName);
        if (oldPath == null || newPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // 書き込み可能か確認して移動を実行
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        // The redo file is overwritten at the destination, and a missing source is success.
        return this.moveFile(oldPath, newPath, true);
    }

    /**
     * キャッシュファイルと「元に戻す」ファイルの名前をネイティブ側で変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameUndoCacheFiles(String oldName, String newName)
    {
        // アート作品に関連するファイルの名前を変更
        try
        {
            // Success is assumed whenever the native call returns without throwing
            // NativeException.
            NativeInvoker.getInvoker().renameArtUndoCacheFile(oldName, newName);
            return null;
        }
        catch (NativeException e)
        {
            DebugLog.error("RenameArtTask", "A native exception occurred.", e);
            // The native failure becomes a plain message, so the caller treats it like any file
            // error.
            return ApplicationUtil.getErrorMessageFromNativeException(e);
        }
    }

    /**
     * レイヤーイメージファイルを変更後のアート作品のキャッシュフォルダへ移動する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameLayerImageFiles(String oldName, String newName)
    {
        // 旧アート作品のレイヤーイメージファイルのファイルパスを取得
        List<String> oldPathList = ApplicationUtil.enumerateLayerImageFile(oldName, true, true);
        // With no enumerated files, the step succeeds at once, before it reads the destination
        // path or checks writability.
        if (oldPathList.size() <= 0)
        {
            return null;
        }

        // 移動先のキャッシュフォルダのパスを取得
        String newCacheFolderPath = ApplicationUtil.getArtCacheFolderPath(newName);
        // The destination is the cache folder of newName. renameArtFiles creates it just before
        // this step, and in rollback it is the old-name folder recreated by
        // createCacheFolder(oldName).
        if (newCacheFolderPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }
        // 移動を実行
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        for (String oldPath : oldPathList)
        {
            File oldFile = new File(oldPath);
            // Paths whose file no longer exists are skipped rather than treated as errors.
            if (!oldFile.exists())
            {
                continue;
            }
            String name = oldFile.getName();
            // Only the base name is kept. A file named x lands at newCacheFolderPath plus
            // separator plus x; for example, folder c/B gives c/B/x where the separator is '/'.
            String newPath = new StringBuffer(newCacheFolderPath).append(File.separatorChar).append(name).toString();
            String message = this.moveFile(oldPath, newPath, true);
            if (message != null && message.length() > 0)
            {
                // The first failed move stops the loop. Files moved earlier stay in the new
                // folder, and the unwrapped message goes back for renameArtFiles to format.
                return message;
            }
        }
        return null;
    }

    /**
     * 一時ファイルのメタ情報の名前を変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameTemporaryMetaInfo(String oldName, String newName)
    {
        // 旧形式のパスのメタ情報ファイルを移動
        String oldMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFileOldPath(oldName);
        // Three meta info locations are handled in turn: the path from
        // getTemporaryMetaInfoFileOldPath, then getTemporaryMetaInfoFilePath with false, then with
        // true. Each move acts only if its source exists.
        String newMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFileOldPath(newName);
        if (oldMetaInfoPath == null || newMetaInfoPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        String message = this.moveFile(oldMetaInfoPath, newMetaInfoPath, true);
        // Unlike the other callers, this tests only for null, so any non-null result from moveFile
        // stops the remaining two locations.
        if (message != null)
        {
            return message;
        }

        // メタ情報ファイルを移動
        oldMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFilePath(oldName, false);
        newMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFilePath(newName, false);
        if (oldMetaInfoPath == null || newMetaInfoPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        message = this.moveFile(oldMetaInfoPath, newMetaInfoPath, true);
        // A failure here leaves the first location already moved and the third untouched.
        if (message != null)
        {
            return message;
        }

        // 第2引数をtrueにしたパスのメタ情報ファイルを移動
        oldMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFilePath(oldName, true);
        newMetaInfoPath = ApplicationUtil.getTemporaryMetaInfoFilePath(newName, true);
        if (oldMetaInfoPath == null || newMetaInfoPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        message = this.moveFile(oldMetaInfoPath, newMetaInfoPath, true);
        // The third move's result is returned as-is, null on success.
        return message;
    }

    /**
     * 一時ファイルの再生用動画の名前を変更する。
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String renameTemporaryMovie(String oldName, String newName)
    {
        // パスを取得
        String oldPath = ApplicationUtil.getTemporaryMovieFilePath(oldName);
        String newPath = ApplicationUtil.getTemporaryMovieFilePath(newName);
        if (oldPath == null || newPath == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        // 書き込み可能か確認して移動を実行
        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }
        // The temporary movie follows the same overwrite-and-skip-missing rule as the other movie.
        return this.moveFile(oldPath, newPath, true);
    }

    // ファイル操作(ユーティリティ)
    /**
     * 移動元のファイルから移動先のファイルに移動される(リネームの挙動)。移動元が存在しない場合は何もしない
     * @param oldPath 移動元のファイル
     * @param newPath 移動先のパス
     * @param overwrite 移動先のパスの上書きする場合はtrue、上書きしない場合はfalse
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String moveFile(String oldPath, String newPath, boolean overwrite)
    {
        // 移動
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // A missing source counts as success with nothing done. This lets rollback reverse steps
        // that never ran forward without reporting an error.
        if (oldFile.exists())
        {
            if (newFile.exists())
            {
                // With overwrite false and an existing destination, the method errors without
                // touching either file.
                if (!overwrite)
                {
                    return StringResource.getInstance().getText("Iwt_Error_File_Move");
                }
                // The destination is deleted before renameTo. If renameTo then fails, the
                // destination's previous file is already gone and the source stays at its old
                // path.
                if (!newFile.delete())
                {
                    return StringResource.getInstance().getText("Iwt_Error_File_Delete");
                }
            }
            // renameTo's boolean result is the only failure signal checked for the move itself.
            if (!oldFile.renameTo(newFile))
            {
                return StringResource.getInstance().getText("Iwt_Error_File_Delete");
            }
        }
        return null;
    }

    /**
     * 文字列リソースの###DETAIL###を詳細メッセージで置き換えたエラーメッセージを作成する
     * @param id 文字列リソースのID
     * @param message 詳細メッセージ
     * @return エラーメッセージ
     */
    private String formatErrorMessage(int id, String message)
    {
        // String.replace substitutes every occurrence of the literal placeholder. For example,
        // resource text "A ###DETAIL### B" with message "x" gives "A x B". Callers pass only
        // non-empty messages, which matters because replace throws on a null replacement.
        return this.activity.getString(id).replace("###DETAIL###", message);
    }

    // ロールバック(処理の土台)
    /**
     * アート作品名の変更をロールバックさせる
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     */
    private void rollbackRename(String oldName, String newName)
    {
        // Rollback applies the reverse of each forward step with the names swapped. It keeps going
        // after failures and logs them. It returns nothing, so doInBackground's message is
        // unaffected.
        DebugLog.info("RenameArtTask", "Rollback start.");
        long startTime = System.currentTimeMillis();

        // vector_file→name
        String message = this.renameVectorFile(newName, oldName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rollback renaming the vector file:" + message);
        }
        else
        {
            DebugLog.debug("RenameArtTask", "Rollbacking renaming the vector file is OK.");
        }

        // meta_info→name
        message = this.rollbackMetaInfo(oldName, newName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rollback renaming the meta info:" + message);
        }
        else
        {
            DebugLog.debug("RenameArtTask", "Rollbacking renaming the meta info is OK.");
        }

        // configuration→name
        this.updateConfiguration(oldName, newName);

        // thumbnail→name
        message = this.renameThumbnail(newName, oldName);
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rollback renaming the thumbnail image of the My Gallery:" + message);
        }
        else
        {
            DebugLog.debug("RenameArtTask", "Rollbacking renaming the thumbnail image of the My Gallery is OK.");
        }

        // movie→name
        message = this.renameMovieFile(newName, oldName);
        // Each reverse move treats a missing source as success, so steps that failed or never ran
        // forward log as OK here.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to rollback renaming the movie file:" + message);
        }
        else
        {
            DebugLog.debug("RenameArtTask", "Rollbacking renaming the movie file is OK.");
        }

        // create_cache_folder→name
        message = this.createCacheFolder(oldName);
        // This gate matters: if the old cache folder cannot be recreated, every later step is
        // skipped. The skipped steps are the editing folder, redo, undo cache, layer images,
        // temporary files and removal of the new-name folders. A failure of the editing folder
        // below likewise skips everything after it.
        if (message != null && message.length() > 0)
        {
            DebugLog.error("RenameArtTask", "Failed to create the source cache directory:" + message);
        }
        else
        {
            // create_editing_folder→name
            DebugLog.debug("RenameArtTask", "Creating the source cache directory is OK.");
            // The old editing folder is recreated before any redo or undo file is moved back
            // toward old-name locations.
            message = this.createEditingFolder(oldName);
            if (message != null && message.length() > 0)
            {
                DebugLog.error("RenameArtTask", "Failed to create the source editing directory:" + message);
            }
            else
            {
                DebugLog.debug("RenameArtTask", "Creating the source editing directory is OK.");

                // redo_file→name
                message = this.renameRedoFile(newName, oldName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to rollback renaming the redo file:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Rollbacking renaming the redo file is OK.");
                }

                // undo_cache_file→name
                message = this.renameUndoCacheFiles(newName, oldName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to rollback renaming the undo cache files:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Rollbacking renaming the undo cache files is OK.");
                }

                // layer_image_file→name
                message = this.renameLayerImageFiles(newName, oldName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to rollback renaming the layer image files:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Rollbacking renaming the layer image files is OK.");
                }

                // temporary_meta_info→name
                message = this.renameTemporaryMetaInfo(newName, oldName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to rollback of renaming the temporary meta info file:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Rollbacking renaming the temporary meta info file is OK.");
                }

                // temporary_movie→name
                message = this.renameTemporaryMovie(newName, oldName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to rollback renaming the temporary movie file:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Rollbacking renaming the temporary movie file is OK.");
                }

                // remove_cache_folder→name
                message = this.removeCacheFolder(newName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to remove the destination cache directory:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Removing the destination cache directory is OK.");
                }

                // remove_editing_folder→name
                message = this.removeEditingFolder(newName);
                if (message != null && message.length() > 0)
                {
                    DebugLog.error("RenameArtTask", "Failed to remove the destination editing directory:" + message);
                }
                else
                {
                    DebugLog.debug("RenameArtTask", "Removing the destination editing directory is OK.");
                }
                // The finish log is written only on this branch, when both old-name folders were
                // recreated.
                DebugLog.info("RenameArtTask", "Rollback finish time:" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }

    }

    /**
     * ベクター画像のメタ情報をロールバックさせる
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     * @return エラーメッセージ。エラーが無ければnull
     */
    private String rollbackMetaInfo(String oldName, String newName)
    {
        // パスを取得
        String path = ApplicationUtil.getMyGalleryVectorFilePath(oldName);
        // The path is built from oldName because the vector file has already been moved back by
        // the time this runs.
        if (path == null)
        {
            return ApplicationUtil.getStorageUnreadableMessage();
        }

        if (!ApplicationUtil.isStorageWritable())
        {
            return ApplicationUtil.getStorageUnwritableMessage();
        }

        // A handle of -1 marks the file as not opened, so finally closes only a handle that
        // openPaintVectorFile actually returned.
        int handle = -1;
        String message = null;
        NativeInvoker invoker = null;
        try
        {
            invoker = NativeInvoker.getInvoker();
            handle = invoker.openPaintVectorFile(path, this.artInfo, false);
            // openPaintVectorFile signals failure by returning -1 rather than throwing.
            if (handle == -1)
            {
                DebugLog.error("RenameArtTask", "[rollbackRenameMetaInfo] Can't open the vector file:" + path);
                message = "Can't open the vector file.";
                return message;
            }
            // The early returns below still pass through finally, so a handle that opened
            // successfully is closed on those paths too.
            ArtVectorFileInformation vectorFileInformation = invoker.readPaintVectorFileInformation(handle);
            if (vectorFileInformation == null)
            {
                DebugLog.error("RenameArtTask", "[rollbackRenameMetaInfo] Can't read the information of the vector file:" + path);
                message = "Can't read the information of the vector file.";
                return message;
            }
            // A file flagged damaged is refused unless it is also flagged fixed, and then nothing
            // is written. After this check, the name is set on the in-memory metaInformation
            // before it is written. If the write throws, the shared object still holds oldName.
            if (vectorFileInformation.isDamaged() && !vectorFileInformation.isFixed())
            {
                DebugLog.error("RenameArtTask", "[rollbackRenameMetaInfo] The vector file is damaged:" + path);
                StringResource res = StringResource.getInstance();
                message = res.getText("VectorPlayer_Error_File_Damaged");
                return message;
            }

            // ローカルのアート作品のオブジェクトのメタ情報を更新
            this.metaInformation.setArtName(oldName);
            // ベクターファイルのメタ情報を更新
            invoker.writeArtMetaInformationToPaintVectorFile(handle, this.metaInformation);
        }
        catch (IOException e)
        {
            // An IOException becomes a message prefixed with "I/O error: ".
            DebugLog.error("RenameArtTask", "An I/O error occurred.", e);
            message = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
        }
        catch (NativeException e)
        {
            DebugLog.error("RenameArtTask", "A native excpetion occurred.", e);
            // The native detail text, when present, is forwarded to VectorFileFixLogReporter
            // before the message is built.
            if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0)
            {
                VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
            }
            message = ApplicationUtil.getErrorMessageFromNativeException(e);
        }
        finally
        {
            // A failure to close is only logged as a warning and does not replace the message
            // already set.
            if (invoker != null && handle != -1)
            {
                try
                {
                    invoker.closePaintVectorFile(handle);
                }
                catch (NativeException e)
                {
                    DebugLog.warn("RenameArtTask", "closePaintVectorFile() failed.", e);
                }
            }
        }
        // This is null when the meta information was written, or otherwise the first error met.
        return message;
    }

    /**
     * ローカルのアート作品の情報を更新して設定を保存する
     * @param oldName 変更前のアート作品の名前
     * @param newName 変更後のアート作品の名前
     */
    private void updateConfiguration(String oldName, String newName)
    {
        // The artInfo object passed to the constructor gets the old name back in memory before the
        // configuration is saved.
        this.artInfo.setArtName(oldName);
        // 設定を更新して保存する
        final SharedConfigurations configurations = SharedConfigurations.migrateConfigurations();
        // 配列を再セットして構造を書き込む
        configurations.setArtInfoArray(configurations.getArtInfoArray());
        // The configuration is saved unconditionally during rollback, whatever the vector and meta
        // info steps returned. The method returns nothing, so rollbackRename logs no outcome for
        // it.
        configurations.save();
    }

    /**
     * エラーが発生した場合にエラーメッセージを描写するダイアログを表示する
     * @param message エラーメッセージ
     */
    private void showErrorDialog(String message)
    {
        // This is called from onPostExecute on the UI thread, with the activity as the dialog's
        // context.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(StringResource.getInstance().getText("Error"));
        String text = this.activity.getString(R.string.art_property_rename_error);
        // The detail replaced here is already the step message from formatErrorMessage. So the
        // dialog text nests the step resource text, which in turn holds the raw detail.
        builder.setMessage(text.replace("###DETAIL###", message));
        // The OK button's click goes to a CancelClickListener constructed with this task.
        builder.setNeutralButton(R.string.ok, new CancelClickListener(this));
        builder.show();
    }
}
