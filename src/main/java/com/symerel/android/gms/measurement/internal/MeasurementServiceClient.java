/*
 * Connects to the measurement service through GmsClient, supplying the start action and interface
 * descriptor it needs. The binder received on connection is turned into a MeasurementService by
 * MeasurementServiceStub.asInterface. That call returns the local object in-process and a proxy
 * otherwise.
 */
package com.symerel.android.gms.measurement.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.symerel.android.gms.common.api.ConnectionCallbacks;
import com.symerel.android.gms.common.api.ConnectionFailedListener;
import com.symerel.android.gms.common.internal.ClientSettings;
import com.symerel.android.gms.common.internal.GmsClient;

public class MeasurementServiceClient extends GmsClient {
    public MeasurementServiceClient(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks callbacks, ConnectionFailedListener listener) {
        super(context, looper, 93, clientSettings, callbacks, listener);
    }

    @Override
    protected String getStartServiceAction() {
        return "com.symerel.android.gms.measurement.START";
    }

    @Override
    protected String getServiceDescriptor() {
        // Must equal the token that MeasurementServiceProxy writes and MeasurementServiceStub
        // enforces, or enforceInterface rejects every call.
        return "com.symerel.android.gms.measurement.internal.IMeasurementService";
    }

    public MeasurementService asMeasurementService(IBinder binder) {
        return MeasurementServiceStub.asInterface(binder);
    }

    @Override
    public IInterface createServiceInterface(IBinder binder) {
        return this.asMeasurementService(binder);
    }
}
