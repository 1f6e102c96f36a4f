package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Opens the item only once downloaded; otherwise downloads when online, or shows the offline
 * message.
 */
class CollectionItemOpenRunnable implements Runnable {
    final CollectionActivity activity;
    final ArtInformation item;

    CollectionItemOpenRunnable(CollectionActivity a, ArtInformation ai) {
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
