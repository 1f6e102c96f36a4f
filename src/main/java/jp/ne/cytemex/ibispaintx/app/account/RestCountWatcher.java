/*
 * Hooks the tweet input's text changes to the dialog's remaining-count label. Only the
 * after-change callback acts, so the count is recomputed once per edit from the final text.
 */
package jp.ne.cytemex.ibispaintx.app.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the remaining character count of the tweet dialog.
 */
class RestCountWatcher implements TextWatcher {
	final TweetDialog dialog;
	
	RestCountWatcher(TweetDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nop
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nop
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		dialog.updateRestCount();
	}
}
