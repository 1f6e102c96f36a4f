package jp.ne.cytemex.ibispaintx.app.property;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Receives the outcome of a configuration request for one art: received, an error with a response
 * code, failed, or cancelled.
 */
public interface ConfigurationCallback {

    void onConfigurationReceived(ArtInformation art);

    void onConfigurationError(ArtInformation art, int responseCode, String errorMessage);

    void onConfigurationFailed(ArtInformation art, String errorMessage);

    void onConfigurationCancelled(ArtInformation art);
}
