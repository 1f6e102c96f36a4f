package com.symerel.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.symerel.android.gms.common.api.ConnectionCallbacks;
import com.symerel.android.gms.common.api.ConnectionFailedListener;

/**
 * Plain stand-in for the outside play-services client library: the base of a client bound to a
 * play-services service. There are no play services here, so nothing is ever bound.
 */
public abstract class GmsClient {
    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, ConnectionCallbacks callbacks, ConnectionFailedListener listener) {
    }

    protected abstract String getStartServiceAction();

    protected abstract String getServiceDescriptor();

    public abstract IInterface createServiceInterface(IBinder binder);
}
