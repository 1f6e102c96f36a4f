package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListenerFive implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListenerFive(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Click is ignored; the kept activity reference is not used.
        ;// nop
    }
}
