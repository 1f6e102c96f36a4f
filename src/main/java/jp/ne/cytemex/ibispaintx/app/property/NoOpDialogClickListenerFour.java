package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListenerFour implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListenerFour(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty on purpose; the activity field is never read here.
        ;// nop
    }
}
