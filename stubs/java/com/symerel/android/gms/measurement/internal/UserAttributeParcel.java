package com.symerel.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Plain stand-in for the outside measurement library: a named user attribute. */
public class UserAttributeParcel implements Parcelable {
    public static final Creator CREATOR = new Creator();

    public final String name;
    public final String value;

    public UserAttributeParcel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Two bare strings, name then value, which parsing reads back in that order; the library
        // writes safe-parcel field ids instead.
        parcel.writeString(this.name);
        parcel.writeString(this.value);
    }

    public static class Creator implements Parcelable.Creator<UserAttributeParcel> {
        public UserAttributeParcel parseUserAttributeParcel(Parcel parcel) {
            return new UserAttributeParcel(parcel.readString(), parcel.readString());
        }

        @Override
        public UserAttributeParcel createFromParcel(Parcel parcel) {
            return parseUserAttributeParcel(parcel);
        }

        @Override
        public UserAttributeParcel[] newArray(int size) {
            return new UserAttributeParcel[size];
        }
    }
}
