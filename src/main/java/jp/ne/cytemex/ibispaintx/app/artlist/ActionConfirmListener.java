/*
 * Dialog button listener that passes the stored artwork and action to the activity's applyItemMode
 * when pressed. The button index is ignored, so the same action runs whichever button this
 * listener is attached to.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
  * 確認後にアクションを実行するためのリスナー
  */
  class ActionConfirmListener implements DialogInterface.OnClickListener
 {
     final ArtListActivity activity;
     final ArtInformation item;
     final ArtListAction action;
	 ActionConfirmListener(final ArtListActivity activity, final ArtInformation item, final ArtListAction action)
	 {
	     this.activity = activity;
	     this.item = item;
	     this.action = action;
	 }
 
     /**
      * ダイアログのボタンが押されたときの処理
      * @param dialog ダイアログ
      * @param which ボタン選択
      */
	 @Override
	 public void onClick(final DialogInterface dialog, final int which)
	 {
	     activity.applyItemMode(item, action);
	 }
 }
