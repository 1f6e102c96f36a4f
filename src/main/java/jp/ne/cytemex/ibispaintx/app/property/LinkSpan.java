/*
 * Clickable text span that, when tapped, asks the activity to show its URL menu for the link text
 * stored at construction.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.text.style.ClickableSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {
    final ArtPropertyActivity activity;
    final String linkText;

    LinkSpan(ArtPropertyActivity activity, String linkText) {
        this.activity = activity;
        this.linkText = linkText;
    }

    @Override
    public void onClick(View v) {
        this.activity.showUrlMenu(this.linkText);
    }
}
