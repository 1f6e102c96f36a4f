/*
 * Exports the artwork's vector file, either by sharing the internal file directly or by copying it
 * into the app's external storage directory and registering it as media. exportFile encodes its
 * outcome as a string: "OK:" plus the exported path, "NG:" plus a message, or the bare restore
 * marker. showResult strips the prefix before delegating to the base class, and after a save it
 * shows a dialog with the path. saveFile and shareVectorFile set the destination before calling
 * execute.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

public class ExportPaintVectorFileTask extends ExportTask {

    final ArtListActivity context;

    // 1: save to the external storage, 2: share
    private int destination = 1;

    public ExportPaintVectorFileTask(ArtListActivity context, ArtInformation artInformation) {
        super(context, "ExportPaintVectorFileTask", artInformation);

        this.context = context;
    }

    @Override
    protected String exportFile() {
        String artsPath_ = this.context.getVectorFilePath(this.artConfig.getArtName());
        if (artsPath_ == null) {
            return "NG:" + ApplicationUtil.getStorageUnreadableMessage();
        }

        File artsFile_ = new File(artsPath_);
        if (!artsFile_.exists()) {
            return "NG:" + StringResource.getInstance().getText("Iwt_Error_File_Open");
        }
        String exportedFilePath_;

        try {
            // The damage check runs before sharing or copying. Its marker carries no prefix, so
            // showResult passes it through unchanged.
            if (this.context.isDamagedPaintVectorFile(this.artConfig, false)) {
                return "RESULT_NEED_RESTORE";
            }
        } catch (IOException e) {
            DebugLog.error("ExportPaintVectorFileTask", "I/O error occurred.", e);
            return "NG:" + ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
        } catch (NativeException e) {
            DebugLog.error("ExportPaintVectorFileTask", "A native exception occurred.", e);
            return "NG:" + ApplicationUtil.getErrorMessageFromNativeException(e);
        }

        // Sharing hands over the internal file itself with a generic binary MIME type. It makes no
        // copy and returns "OK:" with an empty path.
        if (this.destination == 2) {
            this.shareFile(artsPath_, "application/octet-stream", StringResource.getInstance().getText("MyGallery_ShareTitle"));
            return "OK:";
        }

        if (!this.isExternalStorageMounted()) {
            DebugLog.error("ExportPaintVectorFileTask", "The external storage is unavailable:" + Environment.getExternalStorageState());
            return "NG:" + context.getString(R.string.art_list_error_external_storage_unavailable);
        }

        String externalStorageAppDirectory_ = ApplicationUtil.getExternalStorageAppDirectoryPath();
        // Both the directory path and its preparation must succeed before an export file name is
        // chosen inside it.
        if (externalStorageAppDirectory_ == null || !ApplicationUtil.prepareExternalStorageAppDirectory()) {
            return "NG:" + context.getString(R.string.art_list_error_external_storage_unavailable);
        }

        File exportDirectory_ = new File(externalStorageAppDirectory_);
        exportedFilePath_ = ApplicationUtil.getExportFilePath(
                exportDirectory_, this.artConfig.getArtName(), ApplicationUtil.getArtVectorFileExtension());

        if (exportedFilePath_ == null) {
            DebugLog.error("ExportPaintVectorFileTask", "Can't decide the vector file name.");
            return "NG:Can't decide the vector file name.";
        }
        DebugLog.debug("ExportPaintVectorFileTask", "export file path:" + exportedFilePath_);

        // On a failed copy nothing is registered, and the copy-failure text is returned.
        if (!FileUtil.copyFile(artsPath_, exportedFilePath_, false)) {
            return "NG:" + context.getString(R.string.art_list_error_copy_file);
        }

        ApplicationUtil.registerMediaFileToGallery(exportedFilePath_, ApplicationUtil.getArtVectorFileMimeType());

        return "OK:" + exportedFilePath_;
    }

    @Override
    protected void showResult(String detailMessage) {
        // A null result is rejected, because exportFile always returns one of the three encodings.
        if (detailMessage == null) {
            throw new NullPointerException("result can't be a null.");
        }

        // On success, the base class gets null; the path dialog appears only for a save, not for a
        // share.
        if (detailMessage.startsWith("OK:")) {
            super.showResult(null);

            if (this.destination != 2) {
                this.showExportSuccessDialog(detailMessage.substring("OK:".length()));
            }
        } else if (detailMessage.startsWith("NG:")) {
            super.showResult(detailMessage.substring("NG:".length()));
        } else {
            // Anything without a prefix, such as RESULT_NEED_RESTORE, goes to the base class
            // unchanged.
            super.showResult(detailMessage);
        }
    }

    private void showExportSuccessDialog(String exportedFilePath_) {
        final AlertDialog.Builder builder_ = new AlertDialog.Builder(this.context);
        builder_.setTitle(StringResource.getInstance().getText("Information"));

        String message_ = this.context.getString(R.string.art_list_export_file_success);
        File externalStorage_ = Environment.getExternalStorageDirectory();
        // Without an external storage directory, no dialog is shown at all.
        if (externalStorage_ == null) {
            return;
        }

        String storagePath_ = externalStorage_.getAbsolutePath();
        // The storage root is cut off by length only, and a leading separator is then dropped. For
        // example, root /sdcard and export /sdcard/dir/a.ipv show as dir/a.ipv.
        if (storagePath_.length() < exportedFilePath_.length()) {
            exportedFilePath_ = exportedFilePath_.substring(storagePath_.length());
            if (exportedFilePath_.startsWith(File.separator) && exportedFilePath_.length() > 1) {
                exportedFilePath_ = exportedFilePath_.substring(1);
            }
        }

        // The success text carries ###PATH### and ###STORAGE_TYPE### placeholders, filled with the
        // shortened path and the storage type string.
        builder_.setMessage(
                message_
                        .replace("###PATH###", exportedFilePath_)
                        .replace("###STORAGE_TYPE###", ApplicationUtil.getExternalStorageTypeString())
        );

        builder_.setNeutralButton(R.string.ok, new NoOpClickListener(this));

        AlertDialog dialog_ = builder_.create();
        dialog_.show();
    }

    @Override
    protected int getErrorMessageId() {
        return R.string.art_list_export_file_fail;
    }

    @Override
    protected ArtListAction getRestoreTarget() {
        switch (this.destination) {
            case 1:
                return ArtListAction.SaveArtIpv;

            case 2:
                return ArtListAction.IntentArtIpv;

            default:
                return ArtListAction.None;
        }
    }

    public void saveFile() {
        this.destination = 1;
        super.execute();
    }

    public void shareVectorFile() {
        this.destination = 2;
        super.execute();
    }
}
