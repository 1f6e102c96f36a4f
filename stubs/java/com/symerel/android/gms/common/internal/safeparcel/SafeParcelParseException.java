package com.symerel.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/** Plain stand-in for the outside play-services client library: a malformed safe parcel. */
public class SafeParcelParseException extends RuntimeException {
    public SafeParcelParseException(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
