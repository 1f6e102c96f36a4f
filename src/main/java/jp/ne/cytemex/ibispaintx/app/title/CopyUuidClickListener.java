/*
 * Dialog button handler that copies the UUID string given at construction to the system clipboard
 * whenever a button is clicked, whichever button it was.
 */
package jp.ne.cytemex.ibispaintx.app.title;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

class CopyUuidClickListener implements DialogInterface.OnClickListener {

    final TitleActivity activity;
    final String uuid;

    CopyUuidClickListener(TitleActivity activity, String uuid) {
        this.activity = activity;
        this.uuid = uuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the text that gets pasted is the uuid
        // field.
        ClipData content = ClipData.newPlainText("UUID", uuid);
        clipboardManager.setPrimaryClip(content);
    }

}
