package jp.ne.cytemex.ibispaintx.app.property;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that passes both stored strings, in order, to showYoutubeMenu when tapped.
 */
class YoutubeLinkSpan extends ClickableSpan {
    final ArtPropertyActivity activity;
    final String firstArg;
    final String secondArg;

    YoutubeLinkSpan(ArtPropertyActivity activity, String first, String second) {
        this.activity = activity;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override
    public void onClick(View v) {
        this.activity.showYoutubeMenu(this.firstArg, this.secondArg);
    }
}
