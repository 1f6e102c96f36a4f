/*
 * Dialog button listener that starts a new DeleteRemovedVectorFileArtTask for the art list
 * activity each time a button bound to it is clicked.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.DialogInterface;

class DeleteRemovedVectorFileListener implements DialogInterface.OnClickListener
{
    final ArtListActivity owner;

    DeleteRemovedVectorFileListener(final ArtListActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // ベクター関連のファイルを削除する。
        new DeleteRemovedVectorFileArtTask(this.owner).execute();
    }
}
