package jp.ne.cytemex.ibispaintx.app.util;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing, for buttons that need no action.
 */
final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
