/*
 * Client-side side of the observer binder interface: onChange packs the interface token and a
 * string into a Parcel and sends it one-way to the remote binder, which HealthDataObserverStub
 * decodes.
 */
package com.samsung.android.sdk.healthdata;

import android.os.IBinder;
import android.os.RemoteException;

final class HealthDataObserverProxy
    implements IHealthDataObserver
{

    HealthDataObserverProxy(IBinder ibinder)
    {
        binder = ibinder;
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }

    @Override
    public final void onChange(String s)
        throws RemoteException
    {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try
        {
            parcel.writeInterfaceToken("com.samsung.android.sdk.healthdata.IHealthDataObserver");
            parcel.writeString(s);
            // Code 1 matches the stub's onChange case. Flag 1 is FLAG_ONEWAY, so there is no reply
            // parcel and the caller does not wait.
            binder.transact(1, parcel, null, 1);
        } finally
        {
            parcel.recycle();
        }
    }

    private IBinder binder;
}
