/*
 * Runnable that opens a URL in the app's BrowserActivity. It passes the address as the "URL" extra
 * and starts that activity from the canvas activity.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.content.Intent;

import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;

class BrowserLauncher implements Runnable {
    final CanvasActivity activity;
    final String url;

    BrowserLauncher(CanvasActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, BrowserActivity.class);
        // BrowserActivity reads the address under this exact key.
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }
}
