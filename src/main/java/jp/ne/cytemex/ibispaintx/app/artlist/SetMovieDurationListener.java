/*
 * Dialog button listener that, on click, reads the activity's selected art and, when it exists and
 * has its vector file, sets the stored movie duration through a new ArtShareManagerAdapter and
 * refreshes the list.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtShareManagerAdapter;

class SetMovieDurationListener implements DialogInterface.OnClickListener
{
    final ArtListActivity owner;
    final int duration;

    SetMovieDurationListener(final ArtListActivity owner, final int duration)
    {
        this.owner = owner;
        this.duration = duration;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        final ArtInformation item = this.owner.getSelectedItem();
        // A null selection or a missing vector file ends the click silently, with no duration
        // change and no list refresh.
        if(item != null && this.owner.hasVectorFile(item))
        {
            new ArtShareManagerAdapter().setMovieDuration(this.duration);
            this.owner.refreshList();
        }
    }
}
