package com.jirbo.adcolony;

/** Plain stand-in (see AdColony). */
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
