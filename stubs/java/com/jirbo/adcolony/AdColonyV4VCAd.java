package com.jirbo.adcolony;

/** Plain stand-in (see AdColony): showing finds no video and ends the attempt at once. */
public class AdColonyV4VCAd extends AdColonyAd {
    private AdColonyAdListener listener;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (this.listener != null) {
            this.listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
