package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Calls joinArt only for a downloaded item; otherwise downloads or reports being offline.
 */
class MyGalleryJoinRunnable implements Runnable {
    final MyGalleryActivity activity;
    final ArtInformation item;

    MyGalleryJoinRunnable(MyGalleryActivity a, ArtInformation ai) {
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
            new ExportMovieTask(activity, item).execute();
        }
    }
}
