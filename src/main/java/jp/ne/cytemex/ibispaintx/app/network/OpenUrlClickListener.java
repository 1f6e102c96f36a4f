/*
 * Handles a choice in a BrowserActivity dialog. The first item (which 0) opens the activity's
 * current URL in another app through ACTION_VIEW, and any other choice does nothing.
 */
package jp.ne.cytemex.ibispaintx.app.network;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final BrowserActivity parent;

	OpenUrlClickListener(BrowserActivity parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
				case 0:
					// The URL is read at click time, so the page shown when the item is chosen is
					// the one opened.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parent.currentUrl));
					parent.startActivity(intent);
					break;
				default:
					break;
			}
	}
}
