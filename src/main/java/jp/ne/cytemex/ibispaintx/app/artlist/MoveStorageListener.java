/*
 * Dialog button listener that, on click, builds a ChangeSaveStorageTask with the art list activity
 * as both constructor arguments, asks it to move the arts, picks the direction from the flag given
 * at construction, and executes it.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class MoveStorageListener implements DialogInterface.OnClickListener
{
    final ArtListActivity owner;
    final boolean toExternal;

    MoveStorageListener(final ArtListActivity owner, final boolean toE)
    {
        this.owner = owner;
        this.toExternal = toE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Move to other storage.
        final ChangeSaveStorageTask task = new ChangeSaveStorageTask(this.owner, this.owner);
        // The arts are moved in both directions; only the direction follows toExternal.
        task.setMoveArts(true);
        if(this.toExternal)
            task.setDirection(MoveDirection.Internal2External);
        else
            task.setDirection(MoveDirection.External2Internal);
        task.execute();
    }
}
