/*
 * Dialog button handler whose click does nothing, so the button only dismisses the dialog.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

	final TitleActivity activity;

    EmptyClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
