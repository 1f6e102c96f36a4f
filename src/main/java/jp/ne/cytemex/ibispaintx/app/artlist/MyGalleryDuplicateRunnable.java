package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Duplicates the art; when the vector file is missing, offers to delete the arts whose file is
 * gone when the network is connected, and shows the file-open error otherwise.
 */
class MyGalleryDuplicateRunnable implements Runnable {
    final MyGalleryActivity activity;
    final ArtInformation item;

    MyGalleryDuplicateRunnable(MyGalleryActivity a, ArtInformation ai) {
        activity = a;
        item = ai;
    }

    @Override
    public void run() {
        if (!activity.hasVectorFile(item))
        {
            if (activity.isNetworkConnected())
                activity.confirmDeleteRemovedArts();
            else
                activity.showFileOpenError();
        }
        else
        {
            activity.openArt(item, ArtListAction.Duplicate);
        }
    }
}
