/*
 * Dialog button listener that does nothing on click. It holds the activity it was given without
 * using it.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 * 押されても何もしないダイアログボタンのリスナー
 */
class UpdaterDismissListener implements DialogInterface.OnClickListener
{
	final ArtListActivity activity;
	UpdaterDismissListener(final ArtListActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * ダイアログのボタンが押されたときの処理
	 * @param dialog ダイアログ
	 * @param which ボタン選択
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	}
}
