/*
 * Server-side base for the measurement service: a subclass supplies the MeasurementService
 * methods, and onTransact unpacks each incoming Parcel and calls them. asInterface is the entry
 * point for holders of a binder. It returns the local object when it lives in the same process,
 * and otherwise wraps the binder in MeasurementServiceProxy. The proxy sends the transaction codes
 * declared here. Codes and argument order must therefore change on both sides together.
 */
package com.symerel.android.gms.measurement.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class MeasurementServiceStub extends Binder implements MeasurementService {

    /**
     * IMeasurementService 方法id
     */
    private static final int INTERFACE_TRANSACTION = IBinder.INTERFACE_TRANSACTION;
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; the proxy sends these constants, so both
     * sides agree as long as they are only changed here.
     */
    static final int logEvent = IBinder.FIRST_CALL_TRANSACTION;
    static final int setUserAttribute = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int registerApp = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int logEventWithOrigin = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int resetData = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int queryUserAttributes = IBinder.FIRST_CALL_TRANSACTION + 6;

    /**
     * Construct the stub and attach it to the interface.
     */
    public MeasurementServiceStub() {
        // Registers this object under the descriptor, so queryLocalInterface in asInterface finds
        // it when the caller shares the process.
        this.attachInterface(this, "com.symerel.android.gms.measurement.internal.IMeasurementService");
    }

    public static MeasurementService asInterface(IBinder binder) {
        // If the binder is null, return null
        if (binder == null) {
            return null;
        }

        // If the binder is local, just return the interface
        IInterface localInterface = binder.queryLocalInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
        // A same-process binder is used directly, avoiding parcel marshalling; the instanceof
        // check ensures the registered object really implements MeasurementService.
        if (localInterface != null && localInterface instanceof MeasurementService) {
            return (MeasurementService) localInterface;
        }

        // Use proxy
        return new MeasurementServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Declared once for all cases; each case fills only the arguments it needs, and a 0
        // presence marker leaves that argument null.
        AppMetadata appMetadata = null;
        EventParcel eventParcel = null;
        UserAttributeParcel userAttributeParcel = null;
        switch (code) {
            // Answers a descriptor query without enforceInterface, since the caller is asking
            // which interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.symerel.android.gms.measurement.internal.IMeasurementService");
                return true;
            case logEvent:
                // Reads and checks the token the proxy wrote first; skipping it would leave every
                // later read misaligned.
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                if (data.readInt() != 0)
                    eventParcel = EventParcel.CREATOR.parseEventParcel(data);
                if (data.readInt() != 0)
                    appMetadata = AppMetadata.CREATOR.parseAppMetadata(data);
                logEvent(eventParcel, appMetadata);
                reply.writeNoException();
                return true;
            case setUserAttribute:
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                if (data.readInt() != 0)
                    userAttributeParcel = UserAttributeParcel.CREATOR.parseUserAttributeParcel(data);
                if (data.readInt() != 0)
                    appMetadata = AppMetadata.CREATOR.parseAppMetadata(data);
                setUserAttribute(userAttributeParcel, appMetadata);
                reply.writeNoException();
                return true;
            case registerApp:
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                if (data.readInt() != 0)
                    appMetadata = AppMetadata.CREATOR.parseAppMetadata(data);
                registerApp(appMetadata);
                reply.writeNoException();
                return true;
            case resetData:
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                if (data.readInt() != 0)
                    appMetadata = AppMetadata.CREATOR.parseAppMetadata(data);
                resetData(appMetadata);
                reply.writeNoException();
                return true;
            case logEventWithOrigin:
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                if (data.readInt() != 0)
                    eventParcel = EventParcel.CREATOR.parseEventParcel(data);
                // Java evaluates arguments left to right, so origin is read before appId, matching
                // the proxy's write order.
                logEventWithOrigin(eventParcel, data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case queryUserAttributes:
                data.enforceInterface("com.symerel.android.gms.measurement.internal.IMeasurementService");
                AppMetadata metadata = null;
                if (data.readInt() != 0) {
                    metadata = AppMetadata.CREATOR.parseAppMetadata(data);
                }
                // The boolean is read after the metadata, as the proxy wrote it, and any non-zero
                // int becomes true.
                List<UserAttributeParcel> userAttributeParcelList = queryUserAttributes(metadata, data.readInt() != 0);
                reply.writeNoException();
                // The no-exception header must come before the list, because the proxy calls
                // readException before it reads the list.
                reply.writeTypedList(userAttributeParcelList);
                return true;
            default:
                // Unrecognised codes fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
