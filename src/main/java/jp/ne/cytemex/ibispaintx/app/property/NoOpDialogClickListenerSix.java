package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListenerSix implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListenerSix(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing on click; the activity field goes unused.
        ;// nop
    }
}
