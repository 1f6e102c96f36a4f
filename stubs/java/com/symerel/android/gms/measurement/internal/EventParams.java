package com.symerel.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Plain stand-in for the outside measurement library: the parameters of an event. */
public class EventParams implements Parcelable {
    public static final EventParamsCreator CREATOR = new EventParamsCreator();

    public final int versionCode;
    private final Bundle bundle;

    EventParams(int versionCode, Bundle bundle) {
        this.versionCode = versionCode;
        this.bundle = bundle;
    }

    Bundle getBundle() {
        return this.bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        EventParamsCreator.writeEventParams(this, parcel, flags);
    }
}
