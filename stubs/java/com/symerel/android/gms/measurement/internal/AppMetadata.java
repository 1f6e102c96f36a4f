package com.symerel.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Plain stand-in for the outside measurement library: the app an event comes from. */
public class AppMetadata implements Parcelable {
    public static final Creator CREATOR = new Creator();

    public final String packageName;

    public AppMetadata(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes a bare string, without the object header and field ids of the library's
        // safe-parcel layout.
        parcel.writeString(this.packageName);
    }

    public static class Creator implements Parcelable.Creator<AppMetadata> {
        public AppMetadata parseAppMetadata(Parcel parcel) {
            return new AppMetadata(parcel.readString());
        }

        @Override
        public AppMetadata createFromParcel(Parcel parcel) {
            return parseAppMetadata(parcel);
        }

        @Override
        public AppMetadata[] newArray(int size) {
            return new AppMetadata[size];
        }
    }
}
