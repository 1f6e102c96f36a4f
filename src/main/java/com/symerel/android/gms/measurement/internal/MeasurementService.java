/*
 * Declares the binder interface of the measurement service: logging events, setting and querying
 * user attributes, registering an app and resetting its data. MeasurementServiceProxy implements
 * it for callers in another process, and MeasurementServiceStub unpacks incoming calls and
 * dispatches them to it.
 */
package com.symerel.android.gms.measurement.internal;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface MeasurementService extends IInterface {
    /**
     * logEvent通知服务事件发生,进行打点
     */
    public abstract void logEvent(EventParcel event, AppMetadata metadata) throws RemoteException;

    /**
     * 同{@link MeasurementService#logEvent}
     */
    public abstract void logEventWithOrigin(EventParcel eventParcel, String origin, String appId) throws RemoteException;

    public abstract void setUserAttribute(UserAttributeParcel userAttribute, AppMetadata metadata) throws RemoteException;

    /**
     * registerApp用于服务端注册App信息
     */
    public abstract void registerApp(AppMetadata metadata) throws RemoteException;

    public abstract void resetData(AppMetadata metadata) throws RemoteException;

    /**
     * The boolean is sent across the binder as an int, 1 or 0, and reaches the service as true or
     * false.
     */
    public abstract List<UserAttributeParcel> queryUserAttributes(AppMetadata metadata, boolean flag) throws RemoteException;
}
