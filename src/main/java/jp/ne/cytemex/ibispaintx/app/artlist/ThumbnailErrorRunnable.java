/*
 * Runnable that builds and shows an error alert asking whether to check thumbnail images, taking
 * the title and the Yes and No labels from StringResource and the message from an app string
 * resource. Yes and No each get a listener built with this runnable, and the Yes listener reaches
 * the activity through its owner field.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.AlertDialog;

import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.paintx.app.R;

class ThumbnailErrorRunnable implements Runnable
{
    final ArtListActivity owner;

    ThumbnailErrorRunnable(final ArtListActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
        builder.setTitle(StringResource.getInstance().getText("Error"));
        builder.setMessage(R.string.art_list_need_check_thumbnail_image);
        builder.setPositiveButton(StringResource.getInstance().getText("Yes"), new ThumbnailRebuildListener(this));
        builder.setNegativeButton(StringResource.getInstance().getText("No"), new ThumbnailCheckDeclineListener(this));
        builder.create().show();
    }
}
