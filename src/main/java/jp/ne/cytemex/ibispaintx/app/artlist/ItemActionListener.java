/*
 * Dialog button listener that reports the stored artwork to the activity's onItemRemoved,
 * whichever button index arrives. The item is fixed when the listener is built, so it is the one
 * chosen at that moment.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
  * アイテムの削除処理を呼び出すリスナー
  */
  class ItemActionListener implements DialogInterface.OnClickListener
 {
    final ArtListActivity activity;
    final ArtInformation item;
	ItemActionListener(final ArtListActivity activity, final ArtInformation item)
	{
	    this.activity = activity;
	    this.item = item;
	}
	
    /**
     * ダイアログのボタンが押されたときの処理
     * @param dialog ダイアログ
     * @param which ボタン選択
     */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	    activity.onItemRemoved(item);
	}
}
