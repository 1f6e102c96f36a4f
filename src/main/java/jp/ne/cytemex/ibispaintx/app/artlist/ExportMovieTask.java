/*
 * Copies an art's recorded MP4 movie, or a file the caller names, into the public Movies directory
 * on external storage and registers the copy with the gallery. In share mode it opens a share
 * chooser for the source instead of copying. The base task runs exportFile in the background and
 * returns null on success or an error text, which showResult wraps into the error dialog. Callers
 * set share mode, the from-file flag and the source path before execution; showResult clears the
 * last two afterwards and marks sharing as not ready.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.os.Environment;

import java.io.File;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtShareManagerAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FileUtil;
import jp.ne.paintx.app.R;

public class ExportMovieTask extends ExportTask
{
	final ArtListActivity listActivity;
	/**
	 * When true, the source is only shared and nothing is copied, but the target directory is
	 * still created and a file name still chosen first.
	 */
	private boolean shareAfter = false;
	/**
	 * Selects sourcePath instead of the art's own movie path as the copy source and as the base of
	 * the exported file name.
	 */
	private boolean fromFile = false;
	private String sourcePath = null;

	public ExportMovieTask(final ArtListActivity activity, ArtInformation artConfig) {
		super(activity, "ExportArtMovieTask", artConfig);
		this.listActivity = activity;
	}

	@Override
	protected void onPostExecute(String result){
		showResult(result);
	}

	@Override
	protected String exportFile(){
		String result = null;
		String sourceFilePath;
		if(!fromFile){
			sourceFilePath = listActivity.getMovieFilePath(artConfig.getArtName());
		}else{
			sourceFilePath = sourcePath;
		}
		// A null path means the movie location could not be resolved, which is reported as
		// unreadable storage.
		if(sourceFilePath == null){
			result = ApplicationUtil.getStorageUnreadableMessage();
		}else{
			File sourceFile = new File(sourceFilePath);
			if(!sourceFile.exists() || sourceFile.length() <= 0){
				// コピー元が存在しないか、ファイルサイズが0になっている
				result = StringResource.getInstance().getText("Iwt_Error_File_Open");
			}else if(!isExternalStorageMounted()){
				DebugLog.error("ExportArtMovieTask", "The external storage is read only or unavailable:" + Environment.getExternalStorageState());
				result = listActivity.getString(R.string.art_list_error_external_storage_unavailable);
			}else{
				File targetDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
				if(targetDirectory == null){
					result = listActivity.getString(R.string.art_list_error_external_storage_unavailable);
				}else if(!ensureDirectory(targetDirectory.getAbsolutePath())){
					result = listActivity.getString(R.string.art_list_error_external_storage_unavailable);
				}else{
					String exportFileName;
					if(!fromFile){
						// アート名から書き出し先のファイル名を決める
						exportFileName = ApplicationUtil.getExportFilePath(targetDirectory, artConfig.getArtName(), "mp4");
					}else{
						// 指定されたファイルの名前から拡張子を除いて使う
						String originalFileName = sourceFile.getName();
						// Example: "clip.mp4" becomes "clip", while ".mp4" has its dot at index 0
						// and so is kept whole as the base name.
						int lastExtensionPos = originalFileName.lastIndexOf('.');
						if(lastExtensionPos > 0){
							originalFileName = originalFileName.substring(0, lastExtensionPos);
						}
						exportFileName = ApplicationUtil.getExportFilePath(targetDirectory, originalFileName, "mp4");
					}
					if(exportFileName == null){
						result = "Can't decide the movie file name.";
						DebugLog.error("ExportArtMovieTask", result);
					}else{
						DebugLog.debug("ExportArtMovieTask", "export movie file path:" + exportFileName);
						// The share branch leaves result null, so showResult treats it as success
						// and shows no dialog.
						if(shareAfter){
		                    // 共有のみ行い、コピーはしない
							shareFile(sourceFilePath, "video/mp4", StringResource.getInstance().getText("MyGallery_ShareTitle"));
						}else if(!FileUtil.copyFile(sourceFilePath, exportFileName, false)){
							result = listActivity.getString(R.string.art_list_error_copy_file);
						}else{
							// Registration happens only after a successful copy, so the gallery
							// sees the exported file and not the app's internal source.
							ApplicationUtil.registerMediaFileToGallery(exportFileName, ApplicationUtil.getMovieFileMimeType());
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected ArtListAction getRestoreTarget(){
		// Used only if the restore marker comes back; this task supplies no restore target for
		// AutomaticRestoreArtTask.
		return null;
	}

	@Override
	protected int getErrorMessageId(){
		return R.string.art_list_export_movie_fail;
	}

	@Override
	protected void showResult(String message){
		super.showResult(message);
		new ArtShareManagerAdapter().setIsReadyToShare(false);
		// Reset after each run, so a later run uses the art's own movie unless the caller sets
		// these again.
		fromFile = false;
		sourcePath = null;
	}

	protected ExportMovieTask setShareAfter(boolean shareAfter){
		this.shareAfter = shareAfter;
		return this;
	}

    protected void setFromFile(boolean fromFile){
        this.fromFile = fromFile;
    }

    protected void setSourcePath(String sourcePath){
        this.sourcePath = sourcePath;
    }
}
