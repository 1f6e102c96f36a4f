package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

/**
 *  Event handler of the dialog which informs the user that there is no art to import
 */
class ImportNoneDialogListener implements DialogInterface.OnClickListener {

    final SearchImportPaintVectorFileTask owner;


    ImportNoneDialogListener(SearchImportPaintVectorFileTask task)
    {
        this.owner = task;
    }


    /**
     * Nothing to do. The dialog's button dismisses the dialog by itself, so the click only needs
     * acknowledging.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores
        return;
    }

}
