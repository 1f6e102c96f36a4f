/*
 * Media scan callback that logs a debug line with the URI when the scanner registered the file, or
 * a warning when it passed a null URI.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        if(uri != null)
        {
            DebugLog.debug("ApplicationUtil", "The file is registered to the Gallery as:" + uri);
        }
        else
        {
            DebugLog.warn("ApplicationUtil", "The file is not registered to the Gallery.");
        }
    }
}
