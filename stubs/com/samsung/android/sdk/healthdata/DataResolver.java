/*
 * Stand-in for the Samsung Health SDK's IDataResolver service interface (the SDK's jar is not on
 * these machines): the calls the SDK copy's DataResolverStub dispatches, numbered there by
 * transaction code (1-5 answer with a receiver, 6-10 send the result to the given receiver).
 * DataResolverProxy calls them remotely.
 */
package com.samsung.android.sdk.healthdata;

import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.AggregateRequestImpl;
import com.samsung.android.sdk.internal.healthdata.DeleteRequestImpl;
import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;
import com.samsung.android.sdk.internal.healthdata.InsertRequestImpl;
import com.samsung.android.sdk.internal.healthdata.ReadRequestImpl;
import com.samsung.android.sdk.internal.healthdata.UpdateRequestImpl;

public interface DataResolver extends IInterface
{
    HealthResultReceiver readData(ReadRequestImpl request) throws RemoteException;

    HealthResultReceiver insertData(InsertRequestImpl request) throws RemoteException;

    HealthResultReceiver deleteData(DeleteRequestImpl request) throws RemoteException;

    HealthResultReceiver aggregateData(AggregateRequestImpl request) throws RemoteException;

    HealthResultReceiver updateData(UpdateRequestImpl request) throws RemoteException;

    void readData2(String packageName, HealthResultReceiver receiver, ReadRequestImpl request) throws RemoteException;

    void insertData2(String packageName, HealthResultReceiver receiver, InsertRequestImpl request) throws RemoteException;

    void deleteData2(String packageName, HealthResultReceiver receiver, DeleteRequestImpl request) throws RemoteException;

    void aggregateData2(String packageName, HealthResultReceiver receiver, AggregateRequestImpl request) throws RemoteException;

    void updateData2(String packageName, HealthResultReceiver receiver, UpdateRequestImpl request) throws RemoteException;
}
