package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * An item that is not downloaded is never opened; it starts a download when online, otherwise
 * shows the offline message.
 */
class CollectionItemClickRunnable implements Runnable {
    final CollectionActivity activity;
    final ArtInformation item;

    CollectionItemClickRunnable(CollectionActivity a, ArtInformation ai) {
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
            activity.openArt(item, ArtListAction.IntentImagePng);
        }
    }
}
