/*
 * Dialog button listener that closes the art property screen with RESULT_CANCELED when it was
 * built with finishOnClick set to true, and does nothing otherwise.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.content.DialogInterface;

class ConditionalFinishClickListener implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    /**
     * This is fixed at construction, so a given instance always behaves the same way on each
     * click.
     */
    final boolean finishOnClick;
    ConditionalFinishClickListener(ArtPropertyActivity activity, boolean finishOnClick) {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.finishOnClick) {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.finish();
        }
    }
}
