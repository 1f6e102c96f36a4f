package com.symerel.android.gms.common.internal;

/** Plain stand-in for the outside play-services client library: remote values are off. */
public final class GmsFlags {
    public static boolean remoteValuesEnabled = false;
}
