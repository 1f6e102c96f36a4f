package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class SwitchStorageListener implements DialogInterface.OnClickListener
{
    final ArtListActivity owner;

    SwitchStorageListener(final ArtListActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Move to other storage.
        final ChangeSaveStorageTask task = new ChangeSaveStorageTask(this.owner, this.owner);
        // Unlike MoveStorageListener, no arts are moved here and the direction is fixed.
        task.setMoveArts(false);
        task.setDirection(MoveDirection.Internal2External);
        task.execute();
    }
}
