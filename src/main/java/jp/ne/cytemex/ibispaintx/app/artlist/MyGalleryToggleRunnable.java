package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Turns selection mode off only for a downloaded item; otherwise downloads or reports being
 * offline.
 */
class MyGalleryToggleRunnable implements Runnable {
    final MyGalleryActivity activity;
    final ArtInformation item;

    MyGalleryToggleRunnable(MyGalleryActivity a, ArtInformation ai) {
        activity = a;
        item = ai;
    }

    @Override
    public void run() {
        if (!activity.isItemDownloaded(item))
        {
            if (activity.isOnline())
                activity.startDownload();
            else
                activity.showOfflineMessage();
        }
        else
        {
            new ExportMovieTask(activity, item).setShareAfter(true).execute();
        }
    }
}
