package jp.ne.cytemex.ibispaintx.app.property;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Receives the outcome of the public status check of one art: started, succeeded with the art's
 * upload state and error, failed, or cancelled.
 */
public interface ArtPublicStatusCheckListener {

    void onStartCheckArtPublicStatus(ArtInformation art);

    void onSuccessCheckArtPublicStatus(ArtInformation art, int uploadState, String uploadError);

    void onFailCheckArtPublicStatus(ArtInformation art, String errorMessage);

    void onCancelCheckArtPublicStatus(ArtInformation art);
}
