package com.jirbo.adcolony;

/** Plain stand-in (see AdColony). */
public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
