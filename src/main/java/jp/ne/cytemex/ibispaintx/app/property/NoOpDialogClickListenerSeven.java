package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class NoOpDialogClickListenerSeven implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    NoOpDialogClickListenerSeven(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally a no-op; the activity reference is never read.
        ;// nop
    }
}
