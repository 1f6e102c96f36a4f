package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Shows the action menu only for a downloaded item; otherwise downloads when online, or shows the
 * offline message.
 */
class CollectionItemActionRunnable implements Runnable {
    final CollectionActivity activity;
    final ArtInformation item;

    CollectionItemActionRunnable(CollectionActivity a, ArtInformation ai) {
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
