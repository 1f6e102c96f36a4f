package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Opens the item only once downloaded; otherwise downloads when online, or reports being offline.
 */
class MyGalleryOpenRunnable implements Runnable {
    final MyGalleryActivity activity;
    final ArtInformation item;

    MyGalleryOpenRunnable(MyGalleryActivity a, ArtInformation ai) {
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
            activity.openArt(item, ArtListAction.SaveImageJpeg);
        }
    }
}
