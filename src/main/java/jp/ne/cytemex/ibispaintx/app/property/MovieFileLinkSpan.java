package jp.ne.cytemex.ibispaintx.app.property;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that forwards a tap to the activity's showMovieFileDialog.
 */
class MovieFileLinkSpan extends ClickableSpan {
    final ArtPropertyActivity activity;

    MovieFileLinkSpan(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showMovieFileDialog();
    }
}
