package com.jirbo.adcolony;

/** Plain stand-in (see AdColony). */
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
