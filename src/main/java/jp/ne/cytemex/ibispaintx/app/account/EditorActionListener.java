/*
 * Lets the IME Done key submit a dialog: on IME_ACTION_DONE it runs the given action and then
 * dismisses the dialog, as a button press would.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final AccountManager accountManager;
	final Runnable runnable;
	final AlertDialog dialog;

	/**
	 * コンストラクタです。
	 * @param accountManager
	 * @param runnable
	 * @param dialog
	 */
	EditorActionListener(AccountManager accountManager, Runnable runnable, AlertDialog dialog) {
		this.accountManager = accountManager;
		this.runnable = runnable;
		this.dialog = dialog;
	}

	/* (非 Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// IME 完了アイコンを押したとき実行してダイアログを閉じる
			runnable.run();
			dialog.dismiss();
		}
		// Returning false, even after handling Done, leaves the event unconsumed, so TextView
		// still applies its own default handling for the action.
		return false;
	}

}
