/*
 * Converts EventParams to and from the SafeParcel layout. writeEventParams emits field 1, the
 * version code, and field 2, the bundle, inside an object header. parseEventParams reads them back
 * by field id, so the field numbers on both sides must agree. The Parcelable.Creator methods only
 * delegate to these helpers.
 */
package com.symerel.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.symerel.android.gms.common.internal.safeparcel.SafeParcelParseException;
import com.symerel.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.symerel.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EventParamsCreator implements Parcelable.Creator<EventParams> {

    public EventParams parseEventParams(Parcel parcel) {
        // Returns the position where this object's data ends; the loop must stop exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: version 0 and a null bundle.
        int versionCode = 0;
        Bundle bundle = null;
        // Fields are read by id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Ending past end means a field's length ran over the object, so parsing is aborted
        // instead of returning partial data.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelParseException("Overread allowed size end=" + end, parcel);
        }
        return new EventParams(versionCode, bundle);
    }

    public EventParams[] newEventParamsArray(int size) {
        return new EventParams[size];
    }

    static void writeEventParams(EventParams params, Parcel parcel, int flags) {
        int i = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, params.versionCode);
        // Uses field id 2, matching the bundle case in parseEventParams; the false is
        // writeBundle's last argument.
        SafeParcelWriter.writeBundle(parcel, 2, params.getBundle(), false);
        SafeParcelWriter.finishObjectHeader(parcel, i);
    }

    @Override
    public EventParams createFromParcel(Parcel parcel) {
        return parseEventParams(parcel);
    }

    @Override
    public EventParams[] newArray(int size) {
        return newEventParamsArray(size);
    }
}
