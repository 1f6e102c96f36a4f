/*
 * Dialog button listener that does nothing on click, so pressing the button only dismisses the
 * dialog.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ExportPaintVectorFileTask owner;

    NoOpClickListener(ExportPaintVectorFileTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
