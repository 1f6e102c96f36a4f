package com.symerel.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Plain stand-in for the outside play-services client library: reads SafeParcelWriter's layout. */
public final class SafeParcelReader {
    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    /**
     * Here the whole header is the field id, and a size word always follows it; the library keeps
     * the id in the low 16 bits and packs small sizes into the high ones.
     */
    public static int getFieldId(int header) {
        return header;
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        if (header != SafeParcelWriter.OBJECT_HEADER) {
            throw new SafeParcelParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        if (size < 0 || start + size > parcel.dataSize()) {
            throw new SafeParcelParseException("Size read is invalid start=" + start + " end=" + (start + size), parcel);
        }
        return start + size;
    }

    public static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readLong();
    }

    public static String createString(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.readBundle();
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
}
