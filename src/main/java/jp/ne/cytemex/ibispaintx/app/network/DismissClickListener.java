/*
 * Dialog button listener for BrowserActivity whose onClick does nothing, so the button only closes
 * the dialog.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final BrowserActivity parent;

	DismissClickListener(BrowserActivity parent) { this.parent = parent; }

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
