package com.jirbo.adcolony;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the AdColony video ad SDK, an ad service that can't be had here. A zone is
 * "unknown" until configured and "off" afterwards: no video is ever available, so no listener is
 * ever told of one.
 */
public class AdColony {
    private static final Set<String> configuredZones = new HashSet<String>();

    public static synchronized String statusForZone(String zoneId) {
        return configuredZones.contains(zoneId) ? "off" : "unknown";
    }

    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        for (String zoneId : zoneIds) {
            configuredZones.add(zoneId);
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
    }
}
