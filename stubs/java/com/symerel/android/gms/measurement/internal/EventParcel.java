package com.symerel.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Plain stand-in for the outside measurement library: an event sent to the service. */
public class EventParcel implements Parcelable {
    public static final EventParcelCreator CREATOR = new EventParcelCreator();

    public final int versionCode;
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    EventParcel(int versionCode, String name, EventParams params, String origin, long timestamp) {
        this.versionCode = versionCode;
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        EventParcelCreator.writeEventParcel(this, parcel, flags);
    }
}
