package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Selects the item only once downloaded; otherwise downloads when online, or shows the offline
 * message.
 */
class CollectionItemSelectRunnable implements Runnable {
    final CollectionActivity activity;
    final ArtInformation item;

    CollectionItemSelectRunnable(CollectionActivity a, ArtInformation ai) {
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
            activity.openArt(item, ArtListAction.IntentImageJpeg);
        }
    }
}
