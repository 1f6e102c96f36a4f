/*
 * Holds an art list activity and one art, and each run calls the activity's item-action-finished
 * callback for that art.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Art adding processing
 */
class AddArtRunnable implements Runnable {

    final ArtListActivity artList;

    final ArtInformation artInfo;


    AddArtRunnable(ArtListActivity artList, ArtInformation artInfo)
    {
        this.artList = artList;
        this.artInfo = artInfo;
    }


    @Override
    public void run() {
        // The true flag and null third argument are fixed, so every run reports the same outcome
        // for this art.
        this.artList.onItemActionFinished(this.artInfo, true, null);
    }

}
