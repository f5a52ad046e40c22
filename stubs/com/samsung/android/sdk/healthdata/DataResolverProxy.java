/*
 * Stand-in for the Samsung Health SDK's IDataResolver proxy (the SDK's jar is not on these
 * machines): calls a remote IDataResolver through its binder in the layout the SDK copy's
 * DataResolverStub reads and writes (interface token, then for codes 6-10 the package name; each
 * nullable parcelable after a 1/0 marker; reply: exception header, then for codes 1-5 the marked
 * receiver).
 */
package com.samsung.android.sdk.healthdata;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.AggregateRequestImpl;
import com.samsung.android.sdk.internal.healthdata.DeleteRequestImpl;
import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;
import com.samsung.android.sdk.internal.healthdata.InsertRequestImpl;
import com.samsung.android.sdk.internal.healthdata.ReadRequestImpl;
import com.samsung.android.sdk.internal.healthdata.UpdateRequestImpl;

/**
 * Each interface method passes a fixed transaction code to one of two helpers: codes 1 to 5 go to
 * callWithReply, which returns the receiver read back from the reply, and codes 6 to 10 go to
 * callWithReceiver, which sends the package name and caller's receiver and returns nothing. Both
 * call transact with flag 0, so each call waits for the reply. readException rethrows any
 * exception the remote side wrote. Both parcels are recycled in finally, even when the call fails.
 */
final class DataResolverProxy implements DataResolver
{
    private static final String DESCRIPTOR = "com.samsung.android.sdk.healthdata.IDataResolver";

    private final IBinder m_remote;

    DataResolverProxy(IBinder remote)
    {
        m_remote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return m_remote;
    }

    @Override
    public HealthResultReceiver readData(ReadRequestImpl request) throws RemoteException
    {
        return callWithReply(1, request);
    }

    @Override
    public HealthResultReceiver insertData(InsertRequestImpl request) throws RemoteException
    {
        return callWithReply(2, request);
    }

    @Override
    public HealthResultReceiver deleteData(DeleteRequestImpl request) throws RemoteException
    {
        return callWithReply(3, request);
    }

    @Override
    public HealthResultReceiver aggregateData(AggregateRequestImpl request) throws RemoteException
    {
        return callWithReply(4, request);
    }

    @Override
    public HealthResultReceiver updateData(UpdateRequestImpl request) throws RemoteException
    {
        return callWithReply(5, request);
    }

    @Override
    public void readData2(String packageName, HealthResultReceiver receiver, ReadRequestImpl request) throws RemoteException
    {
        callWithReceiver(6, packageName, receiver, request);
    }

    @Override
    public void insertData2(String packageName, HealthResultReceiver receiver, InsertRequestImpl request) throws RemoteException
    {
        callWithReceiver(7, packageName, receiver, request);
    }

    @Override
    public void deleteData2(String packageName, HealthResultReceiver receiver, DeleteRequestImpl request) throws RemoteException
    {
        callWithReceiver(8, packageName, receiver, request);
    }

    @Override
    public void aggregateData2(String packageName, HealthResultReceiver receiver, AggregateRequestImpl request) throws RemoteException
    {
        callWithReceiver(9, packageName, receiver, request);
    }

    @Override
    public void updateData2(String packageName, HealthResultReceiver receiver, UpdateRequestImpl request) throws RemoteException
    {
        callWithReceiver(10, packageName, receiver, request);
    }

    private HealthResultReceiver callWithReply(int code, Parcelable request) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            writeNullable(data, request);
            m_remote.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? HealthResultReceiver.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    private void callWithReceiver(int code, String packageName, HealthResultReceiver receiver, Parcelable request) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            writeNullable(data, receiver);
            writeNullable(data, request);
            m_remote.transact(code, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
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
}
