/*
 * A dialog button listener that keeps the task that built it; its click handler takes no action.
 */
package jp.ne.cytemex.ibispaintx.app.title.sampleart;

import android.content.DialogInterface;

class SampleDialogClickListener implements DialogInterface.OnClickListener {

    final SampleDownloadTask owner;

    SampleDialogClickListener(SampleDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
