/*
 * Handles a choice from a list dialog by mapping the item index to a WindowMode and storing that
 * mode's value as the art's movie type. It then refreshes the activity through updateMovieType.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.content.DialogInterface;

import java.util.Date;

import jp.ne.cytemex.ibispaintx.app.player.WindowMode;

class MovieTypeClickListener implements DialogInterface.OnClickListener {

    final ArtPropertyActivity activity;
    MovieTypeClickListener(ArtPropertyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        WindowMode mode;
        // The item order matters: 0 is Normal, 1 is NoWindow and 2 is ViewFixation. Any other
        // index returns with no change and no refresh.
        switch (item) {
            case 0:
                mode = WindowMode.Normal;
                break;
            case 1:
                mode = WindowMode.NoWindow;
                break;
            case 2:
                mode = WindowMode.ViewFixation;
                break;
            default:
                return;
        }

        // The edit date is set only when the stored value changes, so picking the current mode
        // again keeps the old date, while the refresh still runs.
        if (this.activity.metaInfo.getMovieType() != mode.getValue()) {
            this.activity.metaInfo.setMovieType(mode.getValue());
            this.activity.metaInfo.setLastEditDate(new Date());
        }

        this.activity.updateMovieType();
    }
}
