/*
 * Stand-in for the Samsung Health SDK's IHealth proxy (the SDK's jar is not on these machines):
 * calls a remote IHealth through its binder, writing each call and reading each reply in the
 * layout the SDK copy's IHealthStub reads and writes (interface token, arguments with a 1/0 marker
 * before each nullable parcelable; reply: exception header, then the result likewise).
 */
package com.samsung.android.sdk.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;

/**
 * Each method builds a call parcel that begins with the IHealth descriptor and sends it under a
 * fixed code from 1 to 14. readException rethrows any exception the service reported before a
 * result is read. Both parcels are recycled in a finally block, so a failed call does not leak
 * them. A data resolver is wrapped by DataResolverStub.asInterface, while a device manager or data
 * watcher only hands back the raw binder, or null when the service returns none.
 */
final class HealthProxy implements IHealth
{
    private static final String DESCRIPTOR = "com.samsung.android.sdk.healthdata.IHealth";

    private final IBinder m_remote;

    HealthProxy(IBinder remote)
    {
        m_remote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return m_remote;
    }

    @Override
    public Bundle getUserProfile() throws RemoteException
    {
        Parcel data = obtainCall();
        return readParcelableReply(1, data, Bundle.CREATOR);
    }

    @Override
    public Bundle getConnectionResult(String packageName, int clientVersion) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeString(packageName);
        data.writeInt(clientVersion);
        return readParcelableReply(2, data, Bundle.CREATOR);
    }

    @Override
    public HealthResultReceiver waitForInit(long timeoutMs) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeLong(timeoutMs);
        return readParcelableReply(3, data, HealthResultReceiver.CREATOR);
    }

    @Override
    public DeviceManager getIDeviceManager() throws RemoteException
    {
        IBinder binder = readBinderReply(4, obtainCall());
        return binder == null ? null : () -> binder;
    }

    @Override
    public DataResolver getIDataResolver() throws RemoteException
    {
        return DataResolverStub.asInterface(readBinderReply(5, obtainCall()));
    }

    @Override
    public DataWatcher getIDataWatcher() throws RemoteException
    {
        IBinder binder = readBinderReply(6, obtainCall());
        return binder == null ? null : () -> binder;
    }

    @Override
    public HealthResultReceiver requestHealthDataPermissions(Bundle request) throws RemoteException
    {
        Parcel data = obtainCall();
        writeNullable(data, request);
        return readParcelableReply(7, data, HealthResultReceiver.CREATOR);
    }

    @Override
    public Bundle isHealthDataPermissionAcquired(Bundle request) throws RemoteException
    {
        Parcel data = obtainCall();
        writeNullable(data, request);
        return readParcelableReply(8, data, Bundle.CREATOR);
    }

    @Override
    public boolean isKeyAccessible() throws RemoteException
    {
        Parcel data = obtainCall();
        Parcel reply = Parcel.obtain();
        try
        {
            m_remote.transact(9, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Bundle getConnectionResult2(Bundle request) throws RemoteException
    {
        Parcel data = obtainCall();
        writeNullable(data, request);
        return readParcelableReply(10, data, Bundle.CREATOR);
    }

    @Override
    public Bundle getUserProfile2(String packageName) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeString(packageName);
        return readParcelableReply(11, data, Bundle.CREATOR);
    }

    @Override
    public void waitForInit2(String packageName, HealthResultReceiver receiver, long timeoutMs) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeString(packageName);
        writeNullable(data, receiver);
        data.writeLong(timeoutMs);
        readParcelableReply(12, data, null);
    }

    @Override
    public Intent requestHealthDataPermissions2(String packageName, HealthResultReceiver receiver, Bundle request) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeString(packageName);
        writeNullable(data, receiver);
        writeNullable(data, request);
        return readParcelableReply(13, data, Intent.CREATOR);
    }

    @Override
    public Bundle isHealthDataPermissionAcquired2(String packageName, Bundle request) throws RemoteException
    {
        Parcel data = obtainCall();
        data.writeString(packageName);
        writeNullable(data, request);
        return readParcelableReply(14, data, Bundle.CREATOR);
    }

    private static Parcel obtainCall()
    {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private static void writeNullable(Parcel data, Parcelable value)
    {
        if (value != null)
        {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
        else
        {
            data.writeInt(0);
        }
    }

    /**
     * Sends the call and reads the marked result; with no creator the reply has no result.
     * Recycles the call parcel.
     */
    private <T> T readParcelableReply(int code, Parcel data, Parcelable.Creator<T> creator) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            m_remote.transact(code, data, reply, 0);
            reply.readException();
            if (creator == null || reply.readInt() == 0)
            {
                return null;
            }
            return creator.createFromParcel(reply);
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder readBinderReply(int code, Parcel data) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            m_remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readStrongBinder();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
