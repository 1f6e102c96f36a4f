package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListenerThree implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListenerThree(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action on click; the stored activity stays unused.
        ;// nop
    }
}
