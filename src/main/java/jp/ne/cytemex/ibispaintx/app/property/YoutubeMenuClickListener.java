package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

class YoutubeMenuClickListener implements DialogInterface.OnClickListener {
    final ArtPropertyActivity activity;
    final String path;
    final String name;

    YoutubeMenuClickListener(ArtPropertyActivity activity, String path, String name) {
        this.activity = activity;
        this.path = path;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the same order as UrlMenuClickListener, except that position 1 acts on the stored name
        // instead of the path. Positions outside 0 to 4 are ignored.
        switch (which) {
            case 0:
                this.activity.openPage(this.path);
                break;
            case 1:
                this.activity.openYoutube(this.name);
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
