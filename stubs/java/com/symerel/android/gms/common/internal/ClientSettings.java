package com.symerel.android.gms.common.internal;

/** Plain stand-in for the outside play-services client library: client settings. */
public class ClientSettings {
}
