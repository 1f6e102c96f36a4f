package com.symerel.android.gms.common.api;

/** Plain stand-in for the outside play-services client library: connection callbacks. */
public interface ConnectionCallbacks {
}
