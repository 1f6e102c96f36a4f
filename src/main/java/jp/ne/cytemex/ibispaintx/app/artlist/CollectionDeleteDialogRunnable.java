/*
 * Shows a dialog over the collection activity asking whether to delete the selected art. The
 * delete option runs DeleteConfirmRunnable, which reaches the activity through this object's
 * field. The cancel option has no action attached.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.util.ButtonStyle;
import jp.ne.cytemex.ibispaintx.app.util.DialogOption;
import jp.ne.cytemex.ibispaintx.app.util.OptionDialog;
import jp.ne.paintx.app.R;

class CollectionDeleteDialogRunnable implements Runnable {
    final CollectionActivity activity;

    CollectionDeleteDialogRunnable(CollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        OptionDialog optionDialog = new OptionDialog();
        optionDialog.setTitle(StringResource.getInstance().getText("PleaseSelect"));
        // The confirm runnable gets this object, not the activity, and reads parent.activity when
        // it fires.
        optionDialog.addOption(new DialogOption().setTextResId(R.string.art_list_delete_art).setStyle(ButtonStyle.redBackCenterText).setAction(new DeleteConfirmRunnable(this)));
        optionDialog.addOption(new DialogOption().setTextResId(R.string.cancel));
        optionDialog.setCenterText(true);

        optionDialog.show(activity);
    }
}
