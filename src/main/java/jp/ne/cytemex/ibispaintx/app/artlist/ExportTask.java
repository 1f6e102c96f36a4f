/*
 * Base for background export jobs on the art list screen, built on AsyncTask. onPreExecute
 * disables list operations and shows the wait indicator, doInBackground times and logs the
 * subclass's exportFile, and onPostExecute hands its string to showResult, which re-enables the
 * screen. A null or empty result means success, the restore marker starts an automatic restore
 * task, and any other text is inserted into the subclass's error template and shown. Helpers check
 * external storage, create target directories and build share intents.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * 書き出しのタスク
 *
 */
public abstract class ExportTask extends AsyncTask<Void, Void, String>
{
	/**
	 * The activity whose operation flag and wait indicator this task toggles, and which shows
	 * errors and starts the share chooser.
	 */
	final ArtListActivity activity;
	/**
	 * Log tag used for the start and end lines and for directory creation errors.
	 */
	private String tag;
	protected ArtInformation artConfig;

	/**
	 * Runs on the UI thread before doInBackground, so the list stays locked until showResult
	 * unlocks it.
	 */
	@Override protected void onPreExecute(){
		activity.isOperationEnabled = false;
		activity.artListView.setVisibleWaitIndicator(true);
	}
	@Override protected String doInBackground(Void... params) {
		return runInBackground(params);
	}
	@Override protected void onPostExecute(String result){
		showResult(result);
	}

	public ExportTask(final ArtListActivity activity, String tag, ArtInformation artConfig) {
		this.activity = activity;
		this.tag = tag;
		this.artConfig = artConfig;
	}

	protected String runInBackground(Void... params){
		long startTime = System.currentTimeMillis();
		DebugLog.info(tag, "Start task");
		String message = exportFile();
		long endTime = System.currentTimeMillis();
		// Elapsed wall-clock time; for example, a start of 1000 and an end of 1250 logs 250ms.
		DebugLog.info(tag, "End task time:" + (endTime - startTime) + "ms");
		return message;
	}
	protected abstract String exportFile();

	/**
	 * 外部メモリにアクセス可能かどうかを調べる。
	 */
	protected boolean isExternalStorageMounted(){
		boolean result = false;
		final String storageState = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a read-only mount returns false because the
		// export must write files.
		if(Environment.MEDIA_MOUNTED.equals(storageState)){
			result = true;
		}
		return result;
	}

	/**
	 * ディレクトリを作成する。
	 *
	 * @param targetDirectoryPath 作成するディレクトリのパス
	 * @return 成否
	 */
	protected boolean ensureDirectory(String targetDirectoryPath){
		boolean result = false;
		// A null or empty path fails at once, and an existing path succeeds without creating
		// anything. Otherwise mkdirs also creates any missing parent directories.
		if(targetDirectoryPath != null && targetDirectoryPath.length() > 0){
			result = true;
			File targetDirectory = new File(targetDirectoryPath);
			if(!targetDirectory.exists()){
				boolean created = targetDirectory.mkdirs();
				if(!created){
					DebugLog.error(tag, "Can't create the directory on the external storage:" + targetDirectory.getAbsolutePath());
					result = false;
				}
			}
		}
		return result;
	}

	protected abstract int getErrorMessageId();

	abstract protected ArtListAction getRestoreTarget();

	/**
	 * 処理の結果を表示する。
	 * @param message エラーメッセージ(成功時はnullまたは空)
	 */
	protected void showResult(String message){
		activity.isOperationEnabled = true;
		activity.artListView.setVisibleWaitIndicator(false);
		if(message != null && message.length() > 0){
			// The marker is compared by value, so a subclass must return exactly this text to get
			// a restore instead of an error dialog.
			if("RESULT_NEED_RESTORE".equals(message)){
				new AutomaticRestoreArtTask(activity, artConfig, getRestoreTarget()).execute();
			}else{
				final String messageFormat = activity.getString(getErrorMessageId());
				// Example: the template "Failed: ###ERROR###" with the message "disk full" shows
				// "Failed: disk full".
				message = messageFormat.replace("###ERROR###", message);
				activity.showErrorMessage(message);
			}
		}
	}

	/**
	 * 外部ストレージにあるファイルを他のアプリにシェアする。
	 * @param filePath ファイルのパス
	 * @param mimeType 共有するファイルのmime type
	 * @param shareTitle シェアメニューに表示されるタイトル
	 */
	protected void shareFile(String filePath, String mimeType, String shareTitle){
		// Passes false, so the standard system chooser over all matching apps is shown.
		shareFileDirectly(filePath, mimeType, shareTitle, false);
	}

	private void shareFileDirectly(String filePath, String mimeType, String shareTitle, boolean shareDirectly){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The stream is a file URI built from the path, sent together with the read permission
		// grant flag.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(new File(filePath).toURI().toString()));
		sendIntent.setType(mimeType);

		Intent chooserIntent = null;
		if(!shareDirectly){
			// 選択画面経由で共有
			chooserIntent = Intent.createChooser(sendIntent, shareTitle);
		}else{
			// 自アプリを除いた送信先で選択画面を作る
			Context context = activity.getApplicationContext();
			List<ResolveInfo> intentList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if(intentList.isEmpty()){
				chooserIntent = Intent.createChooser(sendIntent, shareTitle);
			}else{
				// Sorted by display name so the order is stable. Entries from this app's own
				// package are then dropped, the first remaining intent becomes the chooser target,
				// and the rest are offered as extra initial intents.
				Collections.sort(intentList, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
				List<Intent> packageNameIntentList = new ArrayList<Intent>();
				for(ResolveInfo resolveInfo : intentList){
					if(!context.getPackageName().equals(resolveInfo.activityInfo.packageName)){
						// 送信先のパッケージ名を入れたIntent
						Intent packageNameIntent = new Intent(sendIntent);
						packageNameIntent.setPackage(resolveInfo.activityInfo.packageName);
						packageNameIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						packageNameIntentList.add(packageNameIntent);
					}
				}
				chooserIntent = Intent.createChooser(packageNameIntentList.remove(0), shareTitle);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, packageNameIntentList.toArray(new Parcelable[]{}));
			}
		}
		// Both branches leave a chooser intent, which is launched through the activity.
		activity.startActivity(chooserIntent);
	}
}
