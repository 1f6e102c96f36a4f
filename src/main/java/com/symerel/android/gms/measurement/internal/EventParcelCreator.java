/*
 * Converts EventParcel to and from the SafeParcel layout with five numbered fields: version code,
 * name, nested EventParams, origin and timestamp. The writer emits each field under its id inside
 * one object header. The reader loops over headers and dispatches by id, so the ids on both sides
 * must match. The nested params are decoded by EventParams.CREATOR and encoded with
 * writeParcelable. The Creator interface methods only delegate.
 */
package com.symerel.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerel.android.gms.common.internal.safeparcel.SafeParcelParseException;
import com.symerel.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.symerel.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EventParcelCreator implements Parcelable.Creator<EventParcel> {

    public EventParcel parseEventParcel(Parcel parcel) {
        // Any field absent from the parcel keeps its default: null for origin, name and params, 0
        // for version and timestamp.
        String origin = null;
        // Yields the end position of this object, which bounds the read loop and the final check.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        long timestamp = 0L;
        EventParams params = null;
        String name = null;
        // Fields are read by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    // The nested EventParams is decoded by its own creator within the length given
                    // by this field's header.
                    params = SafeParcelReader.createParcelable(parcel, header, EventParams.CREATOR);
                    continue;
                case 4:
                    origin = SafeParcelReader.createString(parcel, header);
                    continue;
                case 5:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Ending past end means some field overran the object's declared size, so the whole parse
        // fails.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelParseException("Overread allowed size end=" + end, parcel);
        }
        return new EventParcel(versionCode, name, params, origin, timestamp);
    }

    public EventParcel[] newEventParcelArray(int size) {
        return new EventParcel[size];
    }

    /**
     * Fields are written in id order 1 to 5, but the reader matches them by id, so the ids are
     * what must stay in step with parseEventParcel.
     */
    static void writeEventParcel(EventParcel event, Parcel parcel, int flags) {
        int i = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
        SafeParcelWriter.writeString(parcel, 2, event.name, false);
        // flags is passed on only to the nested params; the other fields do not use it.
        SafeParcelWriter.writeParcelable(parcel, 3, event.params, flags, false);
        SafeParcelWriter.writeString(parcel, 4, event.origin, false);
        SafeParcelWriter.writeLong(parcel, 5, event.timestamp);
        SafeParcelWriter.finishObjectHeader(parcel, i);
    }

    @Override
    public EventParcel createFromParcel(Parcel parcel) {
        return parseEventParcel(parcel);
    }

    @Override
    public EventParcel[] newArray(int size) {
        return newEventParcelArray(size);
    }
}
