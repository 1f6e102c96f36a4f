/*
 * Dialog click listener that holds a RenameArtTask; its onClick ignores the click and touches
 * neither the dialog nor the task.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RenameArtTask parent;

    CancelClickListener(RenameArtTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
