package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Shows the action menu only for a downloaded item; otherwise downloads or reports being offline.
 */
class MyGalleryActionRunnable implements Runnable {
    final MyGalleryActivity activity;
    final ArtInformation item;

    MyGalleryActionRunnable(MyGalleryActivity a, ArtInformation ai) {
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
            activity.openArt(item, ArtListAction.SaveImagePng);
        }
    }
}
