/*
 * On a button press, starts the activity's shared downloadTask with the stored file names. It does
 * so only when that task exists and has not yet run.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 未実行のダウンロードタスクを指定のファイルで開始するリスナー
 */
class AsyncTaskStartListener implements DialogInterface.OnClickListener
{
	final ArtListActivity activity;
	final String[] files;
	AsyncTaskStartListener(final ArtListActivity activity, final String[] files)
	{
		this.activity = activity;
		this.files = files;
	}

	/**
	 * ダイアログのボタンが押されたときの処理
	 * @param dialog ダイアログ
	 * @param which ボタン選択
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	    // An AsyncTask can execute only once. Checking for PENDING skips a task that is running or
	    // finished, which would otherwise throw IllegalStateException.
	    if(activity.downloadTask != null && activity.downloadTask.getStatus() == AsyncTask.Status.PENDING)
	    {
	    	activity.downloadTask.execute(files);
	    }
	}
}
