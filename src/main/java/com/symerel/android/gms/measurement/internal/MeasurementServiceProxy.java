/*
 * Marshals each MeasurementService call into a Parcel and sends it to the remote binder under the
 * matching transaction code from MeasurementServiceStub. Every method writes the interface token
 * first, then each object argument as a presence int, 1 plus its parcel form or 0 for null, then
 * any plain values. This order mirrors the reads in MeasurementServiceStub.onTransact. After
 * transact, readException rethrows any error the service reported. Both parcels are recycled in
 * finally whether the call succeeds or throws.
 */
package com.symerel.android.gms.measurement.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class MeasurementServiceProxy implements MeasurementService {

    /**
     * The binder that every call goes through; asBinder hands it back.
     */
    private IBinder remote;

    MeasurementServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void logEvent(EventParcel event, AppMetadata metadata) throws RemoteException {
        // Parcels from obtain come from a pool and must be returned with recycle, which the
        // finally block does even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (event != null) {
                // Presence marker that the stub reads before parsing; a null argument is sent as 0
                // with no body.
                data.writeInt(1);
                event.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (metadata != null) {
                data.writeInt(1);
                metadata.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 makes this a blocking call, so reply is filled before readException runs.
            remote.transact(MeasurementServiceStub.logEvent, data, reply, 0);
            // Rethrows the exception the service wrote, if any; on success the stub wrote
            // writeNoException and this returns normally.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void logEventWithOrigin(EventParcel eventParcel, String origin, String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (eventParcel != null) {
                data.writeInt(1);
                eventParcel.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Null strings are allowed; the stub reads origin and then appId, the same order as
            // they are written here.
            data.writeString(origin);
            data.writeString(appId);
            remote.transact(MeasurementServiceStub.logEventWithOrigin, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setUserAttribute(UserAttributeParcel userAttribute, AppMetadata metadata) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (userAttribute != null) {
                data.writeInt(1);
                userAttribute.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (metadata != null) {
                data.writeInt(1);
                metadata.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(MeasurementServiceStub.setUserAttribute, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerApp(AppMetadata metadata) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (metadata != null) {
                data.writeInt(1);
                metadata.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(MeasurementServiceStub.registerApp, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void resetData(AppMetadata metadata) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (metadata != null) {
                data.writeInt(1);
                metadata.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(MeasurementServiceStub.resetData, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<UserAttributeParcel> queryUserAttributes(AppMetadata metadata, boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.symerel.android.gms.measurement.internal.IMeasurementService");
            if (metadata != null) {
                data.writeInt(1);
                metadata.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The boolean travels as 1 or 0; the stub turns any non-zero value into true.
            data.writeInt(!flag ? 0 : 1);
            remote.transact(MeasurementServiceStub.queryUserAttributes, data, reply, 0);
            reply.readException();
            // Read only after readException succeeds; createTypedArrayList mirrors the stub's
            // writeTypedList, so a null list from the service comes back as null.
            List<UserAttributeParcel> userAttributeParcelList = reply.createTypedArrayList(UserAttributeParcel.CREATOR);
            return userAttributeParcelList;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
