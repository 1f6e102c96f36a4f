/*
 * Exports an artwork's last stored image as PNG or JPEG, either into the public Pictures
 * directory, where it is registered as media, or into a cache directory for sharing. The four
 * public entry points set the format and destination fields and then call the inherited execute;
 * exportFile and getRestoreTarget both read those two fields. exportFile reads the bitmap through
 * the native vector-file API, flattens it onto white when needed, rotates it upright, writes it
 * and then registers or shares it. It returns null on success and a user-facing message otherwise.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

public class ExportArtPictureTask extends ExportTask {

    /**
     * The activity supplies string resources, the vector file path for an art name and the context
     * for the inherited file operations.
     */
    final ArtListActivity context;

    // 3: PNG, 4: JPEG
    private int format = 3;
    // 1: save to the pictures directory, 2: share
    private int destination = 1;

    public ExportArtPictureTask(ArtListActivity context, ArtInformation artInformation) {
        super(context, "ExportArtPictureTask", artInformation);

        this.context = context;
    }

    @Override
    protected String exportFile() {
        // readLastImage appends error text here, so a non-empty buffer means failure even if a
        // bitmap came back.
        StringBuffer detailMessage_ = new StringBuffer();
        Bitmap image_ = this.readLastImage(this.artConfig, detailMessage_);
        String exportedPictureFilePath_ = null;

        // Success needs both a bitmap and an empty message; any other outcome skips to the
        // fallback message at the end.
        if (image_ != null && detailMessage_.length() <= 0) {
            Bitmap exportedPicture_ = image_;
            // Only a JPEG of art that has a canvas background color is composited onto white. PNG
            // keeps its alpha, and JPEG without a background color is written as read.
            if (this.format == 4 && this.artConfig.hasCanvasBackgroundColor()) {
                exportedPicture_ = this.flattenOnWhite(image_);
            }

            if (this.artConfig.getArtDirection() != 0) {//画像を上方向に向ける。
                Bitmap rotatedImage_;

                try {
                    rotatedImage_ = ApplicationUtil.createRotatedBitmap(exportedPicture_, this.artConfig.getArtDirection());
                } catch (OutOfMemoryError e) {
                    DebugLog.error("ExportArtPictureTask", "Failed to create the rotated bitmap.", e);
                    return StringResource.getInstance().getText("Iwt_Error_General_Invalid_Memory");
                }
                if (rotatedImage_ == null) {
                    DebugLog.error("ExportArtPictureTask", "Can't create the rotated image:" + this.artConfig.getArtName());
                    return StringResource.getInstance().getText("Iwt_Error_Data_Image");

                }
                // Once the rotated copy exists, the unrotated bitmap is recycled to free its
                // pixels, and the rotated one becomes the single bitmap carried forward.
                exportedPicture_.recycle();
                exportedPicture_ = rotatedImage_;
            }

            // From here on, each error return recycles exportedPicture_ first, because the bitmap
            // is not handed back to the caller.
            if (!this.isExternalStorageMounted()) {
                DebugLog.error("ExportArtPictureTask", "The external storage is unavailable:" + Environment.getExternalStorageState());
                exportedPicture_.recycle();
                return context.getString(R.string.art_list_error_external_storage_unavailable);
            }
            String mimeType;
            File exportDirectory_;

            // Sharing writes into the share-image cache directory, which is emptied first so that
            // only the current image remains. Saving writes into the public Pictures directory.
            if (this.destination == 2) {
                this.clearShareCache();
                exportDirectory_ = this.getShareImageDirectory();
            } else {
                exportDirectory_ = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

            // A missing directory, or one that cannot be created, is reported with the same text
            // as unmounted storage.
            if (exportDirectory_ == null || !this.ensureDirectory(exportDirectory_.getAbsolutePath())) {
                exportedPicture_.recycle();
                return context.getString(R.string.art_list_error_external_storage_unavailable);
            }

            String errorMessage_ = null;
            // Format 3 is written as PNG at quality 100. Any other value is written as JPEG at
            // quality 97.
            if (this.format == 3) {
                mimeType = ApplicationUtil.getPngFileMimeType();
                exportedPictureFilePath_ = ApplicationUtil.getExportFilePath(
                        exportDirectory_, this.artConfig.getArtName(), "png");
                // saveBitmap is skipped when no file name could be chosen; that null path is
                // caught below before errorMessage_ is looked at.
                if (exportedPictureFilePath_ != null) {
                    errorMessage_ = this.saveBitmap(
                            exportedPictureFilePath_, exportedPicture_, Bitmap.CompressFormat.PNG, 100);
                }
            } else {
                mimeType = ApplicationUtil.getJpgFileMimeType();
                exportedPictureFilePath_ = ApplicationUtil.getExportFilePath(
                        exportDirectory_, this.artConfig.getArtName(), "jpg");
                if (exportedPictureFilePath_ != null) {
                    errorMessage_ = this.saveBitmap(
                            exportedPictureFilePath_, exportedPicture_, Bitmap.CompressFormat.JPEG, 97);
                }
            }
            if (exportedPictureFilePath_ == null) {
                DebugLog.error("ExportArtPictureTask", "Can't decide the image file name.");
                exportedPicture_.recycle();
                return context.getString(R.string.unknown);
            }

            DebugLog.debug("ExportArtPictureTask", "export image file path:" + exportedPictureFilePath_);
            if (errorMessage_ != null) {
                exportedPicture_.recycle();
                return errorMessage_;
            }

            // The MIME type chosen above goes to the share intent or to gallery registration, so
            // it must match the extension written.
            if (this.destination == 2) {
                this.shareFile(exportedPictureFilePath_, mimeType, StringResource.getInstance().getText("MyGallery_ShareTitle"));
            } else {
                ApplicationUtil.registerMediaFileToGallery(exportedPictureFilePath_, mimeType);
            }

            // A null result signals success to the caller.
            return null;
        }
        // This covers a native read that returned no bitmap without any message. A message such as
        // RESULT_NEED_RESTORE is passed through unchanged.
        if (detailMessage_.length() == 0) {
            detailMessage_.append(context.getString(R.string.unknown));
        }

        return detailMessage_.toString();
    }

    /**
     * アルファをカットして、RGBだけで構成したBitmapを構築して返す。
     * 透明部分は白で補完する。
     *
     * @param src 元のビットマップ
     * @return 透明部分が白になった新しいBitmap
     */
    public Bitmap flattenOnWhite(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // All pixels are read into one row-major array, using the width as stride. getPixels
        // returns unpremultiplied ARGB, so the colour channels are not yet scaled by alpha.
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < width * height; i++) {
            int pixel = pixels[i];
            int alpha = (pixel >> 24) & 0xFF;

            // アルファ合成 (Porter-Duff "Source Over")
            // 白(0xFF)との合成式: Result = (Src * Alpha) + (WhiteBG * (1 - Alpha))
            int blend = (255 - alpha) * 255; // WhiteBGの寄与

            // Each channel becomes (c·a + (255−a)·255)/255, with truncating division. For example,
            // 0x80FF0000 (a=128) gives blend 32385, r=(32640+32385)/255=255 and g=b=32385/255=127.
            // Alpha 0 gives pure white, and alpha 255 leaves the channel unchanged.
            int r = (((pixel >> 16) & 0xFF) * alpha + blend) / 255;
            int g = (((pixel >> 8) & 0xFF) * alpha + blend) / 255;
            int b = ((pixel & 0xFF) * alpha + blend) / 255;

            // Alpha is forced to 0xFF, so the result is fully opaque.
            pixels[i] = (0xFF << 24) | (r << 16) | (g << 8) | b;
        }

        // A new bitmap is returned and src is left untouched; the caller owns both.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void clearShareCache() {
        // Each failure here is only logged. Export continues even if the old shared files could
        // not be removed.
        File CacheDirectory = this.getShareImageDirectory();
        if (CacheDirectory == null) {
            DebugLog.error("ExportArtPictureTask", "initCache: Failed to get a path of a directory.");
            return;
        }
        if (!CacheDirectory.exists() && !CacheDirectory.mkdirs()) {
            DebugLog.error("ExportArtPictureTask", "initCache: Failed to create a directory: " + CacheDirectory.getAbsolutePath());
            return;
        }

        File[] files = CacheDirectory.listFiles();
        if (files == null) {
            DebugLog.warn("ExportArtPictureTask", "initCache: Failed to get the list of a directory: " + CacheDirectory.getAbsolutePath());
            return;
        }

        // Only direct entries are deleted, and File.delete removes only files and empty
        // directories.
        for (File file : files) {
            if (!file.delete()) {
                DebugLog.warn("ExportArtPictureTask", "Failed to delete an item: " + file.getAbsolutePath());
            }
        }
    }

    private File getShareImageDirectory() {
        // Returns null when no cache directory path is available; callers treat that as unusable
        // storage.
        String cacheDirectoryPath_ = ApplicationUtil.getCacheDirectoryPath(true);
        return cacheDirectoryPath_ == null ? null : new File(cacheDirectoryPath_, "share-image");
    }

    private Bitmap readLastImage(ArtInformation artInfo, StringBuffer detailMessage) {
        //最後の画像を読み込む。
        Bitmap lastImage = null;
        // The native API opens the vector file, checks its header information and reads the last
        // image from it. Every failure appends a message to detailMessage and returns null.
        String artsPath_ = this.context.getVectorFilePath(artInfo.getArtName());
        if (artsPath_ == null) {
            DebugLog.error("ExportArtPictureTask", "Can't access to the storage.");
            detailMessage.append(ApplicationUtil.getStorageUnreadableMessage());
            return lastImage;
        }

        NativeInvoker invoker_ = null;
        // A value of -1 means no file is open; the finally block closes the file only after a
        // successful open.
        int fd = -1;
        try {
            invoker_ = NativeInvoker.getInvoker();
            if (invoker_ == null) {
                DebugLog.error("ExportArtPictureTask", "Failed to initialize the native invoker.");
                detailMessage.append("Failed to initialize.");
                return lastImage;
            }
            fd = invoker_.openPaintVectorFile(artsPath_, artInfo, false);
            if (fd == -1) {
                DebugLog.error("ExportArtPictureTask", "Can't open the vector file:" + artsPath_);
                detailMessage.append("Can't open the vector file.");
                return lastImage;
            }

            ArtVectorFileInformation vectorFile = invoker_.readPaintVectorFileInformation(fd);

            if (vectorFile == null) {
                DebugLog.error("ExportArtPictureTask", "Can't read the information of the vector file:" + artsPath_);
                detailMessage.append("Can't read the information of the vector file.");
                return lastImage;
            }

            // A damaged file that has not been fixed yields the marker RESULT_NEED_RESTORE instead
            // of a readable message. A damaged file that was fixed is still exported.
            if (vectorFile.isDamaged() && !vectorFile.isFixed()) {
                DebugLog.warn("ExportArtPictureTask", "The vector file is damaged:" + artsPath_);
                detailMessage.append("RESULT_NEED_RESTORE");
                return lastImage;
            }

            // This call can return null without a message; exportFile then substitutes the generic
            // unknown text.
            lastImage = invoker_.readLastImageFromPaintVectorFile(fd);

        } catch (IOException e) {
            DebugLog.error("ExportArtPictureTask", "I/O error occurred.", e);
            detailMessage.append(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e));

        } catch (NativeException e) {
            DebugLog.error("ExportArtPictureTask", "A native exception occurred.", e);
            detailMessage.append(ApplicationUtil.getErrorMessageFromNativeException(e));
            // A non-empty native detail message is also sent to VectorFileFixLogReporter.
            if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
                VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
            }
        } catch (OutOfMemoryError e) {
            DebugLog.error("ExportArtPictureTask", "Out of memory error occurred.", e);
            detailMessage.append(StringResource.getInstance().getText("Iwt_Error_General_Invalid_Memory"));

        } finally {
            // The finally block runs on every path after a successful open, including the early
            // returns inside the try. A close failure is only logged.
            if (invoker_ != null && fd != -1) {
                try {
                    invoker_.closePaintVectorFile(fd);
                } catch (NativeException e) {
                    DebugLog.error("ExportArtPictureTask", "closePaintVectorFile() failed.");
                }
            }
        }

        return lastImage;
    }

    private String saveBitmap(String exportedPictureFilePath, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Without a usable path or bitmap, null is returned, which the caller reads as no error.
        if (exportedPictureFilePath == null || exportedPictureFilePath.length() <= 0 || bitmap == null) {
            return null;
        }

        FileOutputStream outputStream_ = null;
        String detailMessage_ = null;
        try {
            outputStream_ = new FileOutputStream(exportedPictureFilePath);
            // A failed compress sets the generic message, but the stream is still flushed and
            // closed.
            if (!bitmap.compress(format, quality, outputStream_)) {
                DebugLog.error("ExportArtPictureTask", "Failed to compress the bitmap.");
                detailMessage_ = context.getString(R.string.unknown);
            }
            outputStream_.flush();
        } catch (IOException e) {
            DebugLog.error("ExportArtPictureTask", "I/O error occurred.", e);
            detailMessage_ = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
        } finally {
            // Closing happens in finally so the file handle is released even after an IOException.
            // A close failure does not change the result.
            if (outputStream_ != null) {
                try {
                    outputStream_.close();
                } catch (IOException e) {
                    DebugLog.warn("ExportArtPictureTask", "close() failed.", e);
                }
            }
        }

        return detailMessage_;
    }

    @Override
    protected ArtListAction getRestoreTarget() {
        // Each format and destination pair maps to one action; for example, shareAsJpeg (4, 2)
        // gives IntentImageJpeg. Any other pair gives None.
        switch (this.format) {
            case 3:
                switch (this.destination) {
                    case 1:
                        return ArtListAction.SaveImagePng;
                    case 2:
                        return ArtListAction.IntentImagePng;
                    default:
                        return ArtListAction.None;
                }

            case 4:
                switch (this.destination) {
                    case 1:
                        return ArtListAction.SaveImageJpeg;
                    case 2:
                        return ArtListAction.IntentImageJpeg;
                    default:
                        return ArtListAction.None;
                }

            default:
                return ArtListAction.None;
        }
    }

    @Override
    protected int getErrorMessageId() {
        return R.string.art_list_export_picture_fail;
    }

    public void shareAsPng() {
        this.destination = 2;
        this.format = 3;
        // Both fields must be set before execute, because the export and restore-target logic read
        // them.
        super.execute();
    }

    public void shareAsJpeg() {
        this.destination = 2;
        this.format = 4;
        super.execute();
    }

    public void saveAsPng() {
        this.destination = 1;
        this.format = 3;
        super.execute();
    }

    public void saveAsJpeg() {
        this.destination = 1;
        this.format = 4;
        super.execute();
    }
}
