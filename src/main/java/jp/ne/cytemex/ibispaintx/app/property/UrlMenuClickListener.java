/*
 * Sends a choice from a URL menu to the activity action for that position, always acting on the
 * stored path.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class UrlMenuClickListener implements DialogInterface.OnClickListener {
    final ArtPropertyActivity activity;
    final String path;

    UrlMenuClickListener(ArtPropertyActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions map as 0 open page, 1 open in browser, 2 tweet, 3 share on Facebook, 4 copy;
        // any other index does nothing, so the menu items must stay in this order.
        switch (which) {
            case 0:
                this.activity.openPage(this.path);
                break;
            case 1:
                this.activity.openInBrowser(this.path);
                break;
            case 2:
                this.activity.tweetUrl(this.path);
                break;
            case 3:
                this.activity.shareFacebookUrl(this.path);
                break;
            case 4:
                this.activity.copyUrl(this.path);
                break;
        }
    }
}
