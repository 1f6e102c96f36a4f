/*
 * Opens a URL with an ACTION_VIEW intent started from the purchase activity. If no app can handle
 * the intent, the ActivityNotFoundException is logged and nothing else happens.
 */
package jp.ne.cytemex.ibispaintx.app.purchase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

class ViewUrlRunnable implements Runnable {
    final PurchaseActivity activity;
    final String url;

    ViewUrlRunnable(PurchaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.error("Purchase", "Failed to start an activity.", e);
        }
    }
}
