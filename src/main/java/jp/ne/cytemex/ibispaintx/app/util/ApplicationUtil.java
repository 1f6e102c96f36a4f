/*
 * Static helpers shared by the app's screens, tasks and native engine, resolved through the
 * application context instead of an activity. A static storage switch chooses internal or external
 * storage for most path getters and for the storage messages. The switch is set by
 * setIsUseExternalStorage and is saved to and restored from an activity's instance state together
 * with the recorded RAM and texture limits. Those limits bound the art side and layer count, with
 * defaults when they are unset. The remaining methods build file names, service and YouTube
 * addresses, version strings, error texts and transparent thumbnails.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.paintx.app.R;

/**
 * Application-wide settings, paths, limits and messages.
 */
public final class ApplicationUtil {
	private static final String TAG = "ApplicationUtil";

	/**
	 * Appended when building vector file paths, and stripped case-insensitively when a name is
	 * taken back out of a path.
	 */
	private static final String ART_VECTOR_FILE_EXTENSION = ".ipv";
	/**
	 * Keys in an activity's saved state. The presence of the STATE_USE_EXTERNAL key decides
	 * whether any of the three values is restored.
	 */
	private static final String STATE_USE_EXTERNAL = "ApplicationUtil.useExternalStorage";
	private static final String STATE_TOTAL_RAM = "ApplicationUtil.totalRamSize";
	private static final String STATE_MAX_TEXTURE = "ApplicationUtil.maxTextureSize";
	private static final int DEFAULT_ADVERTISEMENT_HEIGHT_DP = 50;
	/**
	 * Art side limit used while no texture size has been recorded.
	 */
	private static final int DEFAULT_MAX_ART_SIZE = 2048;
	/**
	 * Upper bound on the art side, even when the recorded texture size is larger.
	 */
	private static final int MAX_ART_SIZE = 4096;
	private static final int MAX_LAYER_NUM = 50;
	/**
	 * RAM assumed for the layer budget while no size has been recorded: 1 GiB.
	 */
	private static final long DEFAULT_TOTAL_RAM_SIZE = 1024L * 1024 * 1024;

	/**
	 * Read by every path getter without a storage argument and by the storage messages.
	 */
	private static boolean useExternalStorage = false;
	/**
	 * -1 marks the value as unset; the isSet methods accept only values above 0.
	 */
	private static long totalRamSize = -1;
	private static int maxTextureSize = -1;
	private static int advertisementHeight = 0;

	private ApplicationUtil() {
	}

	/**
	 * The application instance serves as context, so these helpers work without an activity.
	 */
	private static Context getContext() {
		return IbisPaintApplication.getInstance();
	}

	private static String getString(int resId) {
		return getContext().getString(resId);
	}

	// ---- runtime, threads, UI ----

	public static boolean isDebug() {
		return false;
	}

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static native void executeTaskOnMainThreadNative(long taskId) throws NativeException;

	/**
	 * Called by the engine: runs the task on the UI thread.
	 */
	public static void executeTaskOnMainThread(long taskId) {
		// Posts a MainThreadTask for the id to the main looper, so the task runs on the UI thread
		// whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new MainThreadTask(taskId));
	}

	public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		onActivityRestoreInstanceState(activity, savedInstanceState);
	}

	public static void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		// A bundle saved without these keys leaves the current static values untouched.
		if (savedInstanceState == null || !savedInstanceState.containsKey(STATE_USE_EXTERNAL)) {
			return;
		}
		useExternalStorage = savedInstanceState.getBoolean(STATE_USE_EXTERNAL);
		// The current value is the default, so a missing RAM or texture entry keeps what is
		// already set.
		totalRamSize = savedInstanceState.getLong(STATE_TOTAL_RAM, totalRamSize);
		maxTextureSize = savedInstanceState.getInt(STATE_MAX_TEXTURE, maxTextureSize);
	}

	public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (outState == null) {
			return;
		}
		outState.putBoolean(STATE_USE_EXTERNAL, useExternalStorage);
		outState.putLong(STATE_TOTAL_RAM, totalRamSize);
		outState.putInt(STATE_MAX_TEXTURE, maxTextureSize);
	}

	public static void fixActivityScreenOrientation(Activity activity) {
		// Locks the activity to the orientation it has now; any value other than landscape is
		// locked as portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void setAdvertisementHeight(int height) {
		advertisementHeight = height;
	}

	public static void setDefaultAdvertisementHeight() {
		// Converts 50 dp to pixels with rounding: at density 1.5, 50 * 1.5 + 0.5 = 75.5, which
		// truncates to 75.
		advertisementHeight = (int) (DEFAULT_ADVERTISEMENT_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isTabletUserInterface() {
		// A smallest screen width of 600 dp or more counts as the tablet layout.
		return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, reads as disconnected.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getWebViewErrorString(int errorCode) {
		// The code replaces the ###CODE### placeholder in the localized message.
		return getString(R.string.webview_error_message).replace("###CODE###", String.valueOf(errorCode));
	}

	public static String getWebViewSslErrorString(SslError error) {
		// A null error is reported with code -1.
		int code = error != null ? error.getPrimaryError() : -1;
		return getString(R.string.webview_ssl_error_message).replace("###CODE###", String.valueOf(code));
	}

	// ---- error messages ----

	public static String createExceptionErrorMessage(String prefix, Throwable e) {
		// Builds the prefix, then a newline, then the detail. For example, the prefix "Save
		// failed" with an IOException that has no message gives "Save failed\nIOException".
		StringBuilder message = new StringBuilder();
		if (prefix != null && prefix.length() > 0) {
			message.append(prefix);
		}
		if (e != null) {
			String detail = e.getLocalizedMessage();
			// An exception without a message is named by its class's simple name instead.
			if (detail == null || detail.length() == 0) {
				detail = e.getClass().getSimpleName();
			}
			// The newline separates the two parts only when there is a prefix before it.
			if (message.length() > 0) {
				message.append('\n');
			}
			message.append(detail);
		}
		return message.toString();
	}

	public static String getErrorMessageFromNativeException(NativeException e) {
		if (e == null) {
			return StringResource.getInstance().getText("Error");
		}
		// Known engine error codes map to localized text keys, with the file errors grouped into
		// open, write, delete, move, information and directory messages.
		String key = null;
		long code = e.getErrorCode();
		if (code == NativeException.CODE_MEMORY_ERROR) {
			key = "Iwt_Error_General_Invalid_Memory";
		} else if (code == NativeException.CODE_INVALID_PARAMETER_ERROR) {
			key = "Iwt_Error_General_Invalid_Parameter";
		} else if (code == NativeException.CODE_FILE_OPEN_ERROR || code == NativeException.CODE_FILE_NO_OPEN_ERROR
				|| code == NativeException.CODE_FILE_READ_ERROR || code == NativeException.CODE_FILE_EOF_ERROR
				|| code == NativeException.CODE_FILE_SKIP_ERROR) {
			key = "Iwt_Error_File_Open";
		} else if (code == NativeException.CODE_FILE_WRITE_ERROR || code == NativeException.CODE_FILE_FLUSH_ERROR) {
			key = "Iwt_Error_File_Write";
		} else if (code == NativeException.CODE_FILE_DELETE_ERROR) {
			key = "Iwt_Error_File_Delete";
		} else if (code == NativeException.CODE_FILE_MOVE_ERROR) {
			key = "Iwt_Error_File_Move";
		} else if (code == NativeException.CODE_FILE_INFORMATION_ERROR) {
			key = "Iwt_Error_File_Get_Info";
		} else if (code == NativeException.CODE_CREATE_DIRECTORY_ERROR) {
			key = "Iwt_Error_File_Create_Directory";
		} else if (code == NativeException.CODE_DATA_IMAGE_FORMAT_ERROR) {
			key = "Iwt_Error_Data_Image";
		}
		if (key != null) {
			return StringResource.getInstance().getText(key);
		}
		// Unmapped codes fall back to the engine's error message, then its detail message, and
		// last to the generic "Error" text.
		String message = e.getErrorMessage();
		if (message == null || message.length() == 0) {
			message = e.getDetailMessage();
		}
		return message != null && message.length() > 0 ? message : StringResource.getInstance().getText("Error");
	}

	public static String getStorageUnreadableMessage() {
		// The external variants name the storage type; internal storage has fixed messages.
		return useExternalStorage ? getExternalStorageUnreadableMessage() : getString(R.string.storage_unreadable_message);
	}

	public static String getStorageUnwritableMessage() {
		return useExternalStorage ? getExternalStorageUnwritableMessage() : getString(R.string.storage_unwritable_message);
	}

	public static String getExternalStorageUnreadableMessage() {
		return getString(R.string.external_storage_unreadable_message).replace("###STORAGE_TYPE###", getExternalStorageTypeString());
	}

	public static String getExternalStorageUnwritableMessage() {
		return getString(R.string.external_storage_unwritable_message).replace("###STORAGE_TYPE###", getExternalStorageTypeString());
	}

	// ---- storage selection ----

	public static void setIsUseExternalStorage(boolean useExternal) {
		useExternalStorage = useExternal;
	}

	public static boolean isStorageReadable() {
		// Internal storage always passes this check; only external storage is tested against its
		// mount state.
		return !useExternalStorage || isExternalStorageReadable();
	}

	public static boolean isStorageWritable() {
		return !useExternalStorage || isExternalStorageWritable();
	}

	public static boolean isExternalStorageReadable() {
		// Storage mounted read-only still counts as readable.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalStorageTypeString() {
		return getString(R.string.external_storage_type);
	}

	public static String getExternalStorageTypeCapitalizeString() {
		return getString(R.string.external_storage_type_capitalize);
	}

	public static String getInternalStorageTypeCapitalizeString() {
		return getString(R.string.internal_storage_type_capitalize);
	}

	public static String getExternalStorageAppDirectoryPath() {
		// The app's folder, named by the package name, at the root of external storage.
		return new File(Environment.getExternalStorageDirectory(), getContext().getPackageName()).getAbsolutePath();
	}

	public static boolean prepareExternalStorageAppDirectory() {
		if (!isExternalStorageWritable()) {
			return false;
		}
		File directory = new File(getExternalStorageAppDirectoryPath());
		// True when the folder already exists or has just been created; false when storage is not
		// writable.
		return directory.isDirectory() || directory.mkdirs();
	}

	// ---- paths ----

	private static String childPath(String parent, String child) {
		// A null parent yields null, so an unavailable storage root turns every derived path into
		// null.
		return parent == null ? null : parent + File.separator + child;
	}

	/**
	 * A folder that files are copied or written into (by the tasks and the engine, which make no parents): it is created when missing.
	 */
	private static String folderPath(String parent, String child) {
		String path = childPath(parent, child);
		if (path != null) {
			// Creates the folder and any missing parents each time the path is requested; a
			// failure is not reported here, and the path is returned anyway.
			new File(path).mkdirs();
		}
		return path;
	}

	public static String getFileDirectoryPath() {
		return getFileDirectoryPath(useExternalStorage);
	}

	public static String getFileDirectoryPath(boolean useExternal) {
		// getExternalFilesDir may return null when external storage is unavailable, and the null
		// passes on to callers.
		File directory = useExternal ? getContext().getExternalFilesDir(null) : getContext().getFilesDir();
		return directory != null ? directory.getAbsolutePath() : null;
	}

	public static String getCacheDirectoryPath() {
		return getCacheDirectoryPath(useExternalStorage);
	}

	public static String getCacheDirectoryPath(boolean useExternal) {
		File directory = useExternal ? getContext().getExternalCacheDir() : getContext().getCacheDir();
		return directory != null ? directory.getAbsolutePath() : null;
	}

	public static String getVectorFileFixLogFolderPath() {
		return getVectorFileFixLogFolderPath(useExternalStorage);
	}

	public static String getVectorFileFixLogFolderPath(boolean useExternal) {
		return childPath(getFileDirectoryPath(useExternal), "fixlog");
	}

	public static String getCrashDumpFileDirectoryPath(boolean useExternal) {
		return childPath(getFileDirectoryPath(useExternal), "crashdump");
	}

	public static String getMyGalleryVectorFileFolderPath() {
		return getMyGalleryVectorFileFolderPath(useExternalStorage);
	}

	public static String getMyGalleryVectorFileFolderPath(boolean useExternal) {
		// Every call to this getter, and to the vector file paths built on it, creates the ipv
		// folder if it is missing.
		return folderPath(getFileDirectoryPath(useExternal), "ipv");
	}

	public static String getMyGalleryVectorFilePath(String artName) {
		return getMyGalleryVectorFilePath(artName, useExternalStorage);
	}

	public static String getMyGalleryVectorFilePath(String artName, boolean useExternal) {
		return childPath(getMyGalleryVectorFileFolderPath(useExternal), artName + ART_VECTOR_FILE_EXTENSION);
	}

	public static String getMyGalleryThumbnailFileName(String artName) {
		return artName + ".png";
	}

	public static String getMyGalleryThumbnailPath(String artName) {
		return getMyGalleryThumbnailPath(artName, useExternalStorage);
	}

	public static String getMyGalleryThumbnailPath(String artName, boolean useExternal) {
		return childPath(getArtThumbnailFolderPath(useExternal), getMyGalleryThumbnailFileName(artName));
	}

	public static String getCollectionVectorFileFolderPath() {
		return getCollectionVectorFileFolderPath(useExternalStorage);
	}

	public static String getCollectionVectorFileFolderPath(boolean useExternal) {
		return folderPath(getFileDirectoryPath(useExternal), "collection");
	}

	public static String getCollectionVectorFilePath(String artName) {
		return getCollectionVectorFilePath(artName, useExternalStorage);
	}

	public static String getCollectionVectorFilePath(String artName, boolean useExternal) {
		return childPath(getCollectionVectorFileFolderPath(useExternal), artName + ART_VECTOR_FILE_EXTENSION);
	}

	public static String getCollectionThumbnailPath(String artName) {
		return getCollectionThumbnailPath(artName, useExternalStorage);
	}

	public static String getCollectionThumbnailPath(String artName, boolean useExternal) {
		return childPath(getArtThumbnailFolderPath(useExternal), "collection_" + artName + ".png");
	}

	public static String getArtThumbnailFolderPath() {
		return getArtThumbnailFolderPath(useExternalStorage);
	}

	public static String getArtThumbnailFolderPath(boolean useExternal) {
		// The thumbnail folder is shared by both lists; collection thumbnails carry a
		// "collection_" prefix, so their names do not clash with My Gallery's.
		return folderPath(getFileDirectoryPath(useExternal), "thumbnail");
	}

	public static String getArtCacheFolderPath(String artName) {
		return getArtCacheFolderPath(artName, useExternalStorage);
	}

	public static String getArtCacheFolderPath(String artName, boolean useExternal) {
		// The per-art folder sits inside artcache under the cache directory. It is not created
		// here, unlike the folders built with folderPath.
		return childPath(childPath(getCacheDirectoryPath(useExternal), "artcache"), artName);
	}

	public static String getArtEditingFolderPath(String artName) {
		return getArtEditingFolderPath(artName, useExternalStorage);
	}

	public static String getArtEditingFolderPath(String artName, boolean useExternal) {
		return childPath(childPath(getFileDirectoryPath(useExternal), "editing"), artName);
	}

	public static String getMovieFilePath(String artName) {
		return getMovieFilePath(artName, useExternalStorage);
	}

	public static String getMovieFilePath(String artName, boolean useExternal) {
		// The movie folder is created, but the .mp4 file inside it is not.
		return childPath(folderPath(getFileDirectoryPath(useExternal), "movie"), artName + ".mp4");
	}

	public static String getTemporaryMovieFilePath(String artName) {
		// The temporary, meta and redo files always sit directly in the cache directory of the
		// storage currently selected.
		return childPath(getCacheDirectoryPath(), artName + ".mp4");
	}

	public static String getTemporaryMetaInfoFilePath(String artName, boolean temporary) {
		return childPath(getCacheDirectoryPath(), artName + (temporary ? ".tmpmeta" : ".meta"));
	}

	public static String getTemporaryMetaInfoFileOldPath(String artName) {
		// The old location of the meta file: the files directory instead of the cache directory.
		return childPath(getFileDirectoryPath(), artName + ".meta");
	}

	public static String getRedoFilePath(String artName) {
		return childPath(getCacheDirectoryPath(), artName + ".redo");
	}

	/**
	 * Lists the layer image files of the art: the files in its cache folder and, or, in its editing folder.
	 */
	public static List<String> enumerateLayerImageFile(String artName, boolean inCache, boolean inEditing) {
		List<String> result = new ArrayList<String>();
		// Cache files come first, then editing files; the same name in both folders appears twice.
		if (inCache) {
			addLayerImageFiles(getArtCacheFolderPath(artName), result);
		}
		if (inEditing) {
			addLayerImageFiles(getArtEditingFolderPath(artName), result);
		}
		return result;
	}

	private static void addLayerImageFiles(String folderPath, List<String> result) {
		if (folderPath == null) {
			return;
		}
		File[] files = new File(folderPath).listFiles();
		// listFiles returns null for a missing folder or an unreadable one, which gives no
		// entries.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are skipped; only plain files directly in the folder are listed.
			if (file.isFile()) {
				result.add(file.getAbsolutePath());
			}
		}
	}

	// ---- file names, types, gallery ----

	public static String getArtVectorFileExtension() {
		return ART_VECTOR_FILE_EXTENSION;
	}

	/**
	 * A path in the directory that no file holds yet: baseName.ext, then baseName_1.ext and so on; null if none is free.
	 */
	public static String getExportFilePath(File directory, String baseName, String extension) {
		if (directory == null || baseName == null) {
			return null;
		}
		// Normalizes the extension so that "png" and ".png" both give ".png"; a null or empty
		// extension gives none.
		String ext = extension == null || extension.length() == 0 ? "" : (extension.startsWith(".") ? extension : "." + extension);
		// Tries art.png, then art_1.png, up to art_9999.png; if all 10000 names are taken, the
		// result is null.
		for (int i = 0; i < 10000; i++) {
			File file = new File(directory, (i == 0 ? baseName : baseName + "_" + i) + ext);
			if (!file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * A free vector file path beside the given one, named after it with a number; null if none is free.
	 */
	public static String createUniqueIdentifierIpvFilePath(String ipvPath) {
		String name = getNonExtentionIPVNameFromPath(ipvPath);
		if (name == null) {
			return null;
		}
		File parent = new File(ipvPath).getParentFile();
		// Numbering starts at 1, so the given name itself is never returned: from cat.ipv the
		// tries are cat_1.ipv, cat_2.ipv and onward.
		for (int i = 1; i < 10000; i++) {
			File file = new File(parent, name + "_" + i + ART_VECTOR_FILE_EXTENSION);
			if (!file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	public static String getNonExtentionIPVNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		// The match ignores case, so "Cat.IPV" gives "Cat"; a name without the extension is
		// returned whole.
		if (name.toLowerCase(Locale.ENGLISH).endsWith(ART_VECTOR_FILE_EXTENSION)) {
			name = name.substring(0, name.length() - ART_VECTOR_FILE_EXTENSION.length());
		}
		// A file named just ".ipv" leaves an empty name, which is returned as null.
		return name.length() > 0 ? name : null;
	}

	public static String getArtVectorFileMimeType() {
		return "application/octet-stream";
	}

	public static String getMovieFileMimeType() {
		return "video/mp4";
	}

	public static String getPngFileMimeType() {
		return "image/png";
	}

	public static String getJpgFileMimeType() {
		return "image/jpeg";
	}

	public static void registerMediaFileToGallery(String path, String mimeType) {
		// With a null type, no type array is passed to the media scanner for this file.
		MediaScannerConnection.scanFile(getContext(), new String[]{path},
				mimeType == null ? null : new String[]{mimeType}, new GalleryScanListener());
	}

	public static boolean isInvalidStringAsArtName(String artName) {
		// Rejects null, empty or whitespace-only names before the file-name rules in FileUtil are
		// applied.
		return artName == null || artName.trim().length() == 0 || FileUtil.isInvalidStringAsFileName(artName);
	}

	// ---- service / server ----

	public static String getServiceUrl() {
		return getString(R.string.service_url);
	}

	public static String getServiceHostName() {
		return Uri.parse(getServiceUrl()).getHost();
	}

	public static String getServiceSslHostName() {
		return getServiceHostName();
	}

	public static String getServiceCharacterSet() {
		return "UTF-8";
	}

	public static String getHttpRequestCustomHeaderName() {
		return "X-Client-Application";
	}

	public static String getHttpRequestCustomHeaderValue() {
		return "android";
	}

	public static int getMaximumRedirectCount() {
		return 5;
	}

	public static int getConnectionTimeout() {
		return 30000;
	}

	public static int getReadTimeout() {
		return 60000;
	}

	public static int getPlatformType() {
		return 2;
	}

	public static int getApplicationType() {
		return 1;
	}

	public static String getArtPageUrl(String artId) {
		return getServiceUrl() + "art/" + artId;
	}

	public static String getArtIdFromArtPageUrl(String url) {
		String prefix = getServiceUrl() + "art/";
		// A URL that is only the prefix, with no id after it, gives null.
		if (url == null || !url.startsWith(prefix) || url.length() == prefix.length()) {
			return null;
		}
		// Everything after "art/" is returned, including any path or query that follows the id.
		return url.substring(prefix.length());
	}

	public static String getArtOriginalImageUrl(String artId) {
		return getServiceUrl() + "art/" + artId + "/original.png";
	}

	public static String getSystemNewsArticlePageUrl(String newsId) {
		return getServiceUrl() + "news/article.jsp?id=" + StringUtil.encodeUrl(newsId);
	}

	public static String getPrivateSystemNewsPageUrl() {
		return getServiceUrl() + "news/private.jsp";
	}

	public static String getAppHistoryPageUrl(String newsId) {
		return getServiceUrl() + "news/history.jsp?id=" + StringUtil.encodeUrl(newsId);
	}

	// ---- versions ----

	/**
	 * The version as major * 10000 + minor * 100 + revision.
	 */
	public static int getApplicationVersionNumber() {
		return IbisPaintApplication.getInstance().getVersionMajor();
	}

	public static String getApplicationVersionNumberString() {
		return getVersionNumberString(getApplicationVersionNumber());
	}

	public static String getVersionNumberString(int version) {
		// For example, 50102 gives 50102 / 10000 = 5, 50102 / 100 % 100 = 1 and 50102 % 100 = 2,
		// so "5.1.2".
		return String.format(Locale.ENGLISH, "%d.%d.%d", version / 10000, version / 100 % 100, version % 100);
	}

	// ---- device limits / canvas ----

	public static void setTotalRamSize(long size) {
		totalRamSize = size;
	}

	public static void setMaxTextureSize(int size) {
		maxTextureSize = size;
	}

	public static boolean isSetTotalRamSize() {
		return totalRamSize > 0;
	}

	public static boolean isSetMaxTextureSize() {
		return maxTextureSize > 0;
	}

	private static int getMaxArtSide() {
		// With a recorded texture size of 8192 the side is min(8192, 4096) = 4096; with none
		// recorded it is 2048.
		return isSetMaxTextureSize() ? Math.min(maxTextureSize, MAX_ART_SIZE) : DEFAULT_MAX_ART_SIZE;
	}

	/**
	 * Layers that fit in a quarter of the RAM besides the canvas and its two work buffers; 0 when the size isn't allowed.
	 */
	private static int getMaxArtLayerNum(Point size, Point maxSize) {
		// Empty sizes, negative sizes, or a longer side above the limit get 0 layers.
		if (size == null || size.x <= 0 || size.y <= 0 || Math.max(size.x, size.y) > Math.max(maxSize.x, maxSize.y)) {
			return 0;
		}
		long ram = isSetTotalRamSize() ? totalRamSize : DEFAULT_TOTAL_RAM_SIZE;
		long layerBytes = (long) size.x * size.y * 4;
		// At 2048 x 2048, one layer is 16,777,216 bytes, and the default 1 GiB gives 1073741824 /
		// 4 / 16777216 - 3 = 13 layers.
		long layers = ram / 4 / layerBytes - 3;
		// Clamped to 0..50; a canvas too large for even its three buffers gives a negative count,
		// which becomes 0.
		return (int) Math.max(0, Math.min(MAX_LAYER_NUM, layers));
	}

	public static int getMaxEditableArtLayerNum(Point size) {
		return getMaxArtLayerNum(size, getMaxEditableArtSize());
	}

	public static int getMaxPlayableArtLayerNum(Point size) {
		return getMaxArtLayerNum(size, getMaxPlayableArtSize());
	}

	public static Point getMaxEditableArtSize() {
		int side = getMaxArtSide();
		return new Point(side, side);
	}

	public static Point getMaxPlayableArtSize() {
		int side = getMaxArtSide();
		// The same square limit as for editing.
		return new Point(side, side);
	}

	public static boolean canPlayArt(Point size) {
		Point max = getMaxPlayableArtSize();
		return size != null && size.x > 0 && size.y > 0 && size.x <= max.x && size.y <= max.y;
	}

	public static int getScreenCanvasWidth(boolean hd) {
		return hd ? 1080 : 540;
	}

	public static int getScreenCanvasHeight(boolean hd) {
		return hd ? 1440 : 720;
	}

	/**
	 * The image size scaled down to fit the largest editable art, keeping the aspect ratio.
	 */
	public static Point getAppropriateImageSizeForSize(Point imageSize) {
		Point max = getMaxEditableArtSize();
		if (imageSize.x <= max.x && imageSize.y <= max.y) {
			return new Point(imageSize);
		}
		// The bound side takes the limit; the other is rounded up so that it never bounds the scale more.
		if ((long) imageSize.x * max.y >= (long) imageSize.y * max.x) {
			// With a 2048 limit, 4000 x 3000 is width-bound (4000 * 2048 >= 3000 * 2048), giving
			// 2048 x ceil(3000 * 2048 / 4000) = 2048 x 1536; 3000 x 1000 gives 2048 x 683.
			return new Point(max.x, (int) Math.max(1, ((long) imageSize.y * max.x + imageSize.x - 1) / imageSize.x));
		}
		return new Point((int) Math.max(1, ((long) imageSize.x * max.y + imageSize.y - 1) / imageSize.y), max.y);
	}

	/**
	 * Bytes the editor needs: each layer plus the canvas and two work buffers, 4 bytes a pixel.
	 */
	public static long getMinimumRequiredStorageFreeSpaceForEdit(Point size, int layerNum) {
		// For example, a 1000 x 1000 canvas with 10 layers needs 1000 * 1000 * 4 * 13 = 52,000,000
		// bytes.
		return (long) size.x * size.y * 4 * (layerNum + 3);
	}

	public static int getThumbnailImageMaxWidth() {
		return 256;
	}

	public static int getThumbnailImageMaxHeight() {
		return 256;
	}

	/**
	 * Whether the art is shown wider than high once turned by its direction (quarter turns).
	 */
	public static boolean isHorizontalArt(ArtInformation info) {
		boolean turned = info.getArtDirection() % 2 != 0;
		// An odd direction swaps width and height: a 300 x 400 art with direction 1 counts as
		// horizontal.
		return turned ? info.getHeight() > info.getWidth() : info.getWidth() > info.getHeight();
	}

	/**
	 * A new bitmap turned by the art direction in quarter turns clockwise.
	 */
	public static Bitmap createRotatedBitmap(Bitmap bitmap, int artDirection) {
		Matrix matrix = new Matrix();
		// Normalizes negative directions as well: -1 gives (-1 + 4) % 4 = 3, a 270 degree turn.
		matrix.postRotate(((artDirection % 4) + 4) % 4 * 90);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, so a mutable copy is
		// made to keep the result apart from the input.
		return rotated != bitmap ? rotated : bitmap.copy(bitmap.getConfig(), true);
	}

	/**
	 * Writes a transparent thumbnail of the art's thumbnail size, or of the art's size fitted in the thumbnail's, and records that size. Never throws.
	 */
	public static void createArtTransparentThumbnailImage(ArtListViewMode mode, ArtInformation info) {
		String path = mode == ArtListViewMode.MyGallery ? getMyGalleryThumbnailPath(info.getArtName()) : getCollectionThumbnailPath(info.getArtName());
		if (path == null) {
			return;
		}
		int width = info.getThumbnailWidth();
		int height = info.getThumbnailHeight();
		if (width <= 0 || height <= 0) {
			// No thumbnail size yet: the art's size fitted in the thumbnail's, as a new canvas gets it.
			int artWidth = Math.max(1, info.getWidth());
			int artHeight = Math.max(1, info.getHeight());
			// A 1000 x 500 art gives scale min(256 / 1000, 256 / 500) = 0.256, so the thumbnail is
			// 256 x 128.
			float scale = Math.min((float) getThumbnailImageMaxWidth() / artWidth, (float) getThumbnailImageMaxHeight() / artHeight);
			width = Math.max(1, Math.round(artWidth * scale));
			height = Math.max(1, Math.round(artHeight * scale));
		}
		Bitmap bitmap = null;
		FileOutputStream out = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The size is recorded only once the bitmap and the file were created and the compress
			// call has returned, so a failed create leaves the info unchanged.
			info.setThumbnailWidth(width);
			info.setThumbnailHeight(height);
		} catch (Exception | OutOfMemoryError e) {
			DebugLog.error(TAG, "Can't create the transparent thumbnail: " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.error(TAG, "Can't close the thumbnail file.", e);
				}
			}
			// The bitmap is only needed for writing, so it is released even after a success.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	// ---- Twitter / hxbhzf / YouTube ----

	public static String getTwitterOAuthConsumerKey() {
		return getString(R.string.twitter_oauth_consumer_key);
	}

	public static String getTwitterOAuthConsumerSecret() {
		return getString(R.string.twitter_oauth_consumer_secret);
	}

	public static String getTwitterAccountDisplayName(String screenName, String userId) {
		// An empty or null screen name falls back to the user id as it is.
		if (screenName != null && screenName.length() > 0) {
			return "@" + screenName;
		}
		return userId;
	}

	public static String gethxbhzfOAuthClientId() {
		return getString(R.string.hxbhzf_oauth_client_id);
	}

	public static String gethxbhzfOAuthClientSecret() {
		return getString(R.string.hxbhzf_oauth_client_secret);
	}

	public static String gethxbhzfCloudProjectNumber() {
		return getString(R.string.hxbhzf_cloud_project_number);
	}

	public static boolean isAvailablehxbhzfPlayServices() {
		return true;
	}

	public static String getYoutubeServiceName() {
		return getString(R.string.app_name);
	}

	public static String getYouTubeCategory() {
		return "Entertainment";
	}

	public static String getYouTubeDeveloperCategory() {
		return getString(R.string.app_name);
	}

	/**
	 * YouTube refuses '<' and '>' in titles, descriptions and tags.
	 */
	public static boolean isInvalidStringInYouTube(String text) {
		// A null text is not treated as invalid.
		return text != null && (text.indexOf('<') >= 0 || text.indexOf('>') >= 0);
	}

	private static final String YOUTUBE_MOVIE_URL_PREFIX = "https://www.youtube.com/watch?v=";
	private static final String YOUTUBE_MOVIE_STATUS_URL_PREFIX = "https://www.youtube.com/edit?video_id=";

	public static boolean isYoutubeMovieUrl(String url) {
		// Requires at least one character after the prefix, so the bare prefix is rejected.
		return url != null && url.startsWith(YOUTUBE_MOVIE_URL_PREFIX) && url.length() > YOUTUBE_MOVIE_URL_PREFIX.length();
	}

	public static boolean isYoutubeMovieStatusUrl(String url) {
		return url != null && url.startsWith(YOUTUBE_MOVIE_STATUS_URL_PREFIX) && url.length() > YOUTUBE_MOVIE_STATUS_URL_PREFIX.length();
	}

	public static String getYoutubeVideoIdFromMovieUrl(String url) {
		// Keeps the text up to the first '&': a watch address ending "v=abc&t=5" gives "abc".
		return isYoutubeMovieUrl(url) ? url.substring(YOUTUBE_MOVIE_URL_PREFIX.length()).split("&")[0] : null;
	}

	public static String getYoutubeVideoIdFromMovieStatusUrl(String url) {
		return isYoutubeMovieStatusUrl(url) ? url.substring(YOUTUBE_MOVIE_STATUS_URL_PREFIX.length()).split("&")[0] : null;
	}

	public static String createYoutubeMovieUrlFromMovieStatusUrl(String url) {
		String videoId = getYoutubeVideoIdFromMovieStatusUrl(url);
		// Rebuilds a watch address from the id found in a status address; null when the input is
		// not a status address.
		return videoId != null ? YOUTUBE_MOVIE_URL_PREFIX + videoId : null;
	}
}
