/*
 * Server side of the observer binder interface: subclasses implement onChange, and onTransact
 * unpacks incoming transactions into that call. asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps it in HealthDataObserverProxy.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Referenced classes of package com.samsung.android.sdk.healthdata:
//            IHealthDataObserver, HealthDataObserverProxy

public abstract class HealthDataObserverStub extends Binder
    implements IHealthDataObserver
{

    /**
     * Returns null for a null binder, so callers must check the result.
     */
    public static com.samsung.android.sdk.healthdata.IHealthDataObserver asInterface(IBinder ibinder)
    {
        if (ibinder == null)
        {
            return null;
        }
        android.os.IInterface iinterface = ibinder.queryLocalInterface("com.samsung.android.sdk.healthdata.IHealthDataObserver");
        // A local match exists only because the constructor's attachInterface registered this
        // descriptor.
        if (iinterface != null && (iinterface instanceof IHealthDataObserver))
        {
            return (IHealthDataObserver)iinterface;
        } else
        {
            return new HealthDataObserverProxy(ibinder);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch (code)
        {
        default:
            return super.onTransact(code, data, reply, flags);

        case INTERFACE_TRANSACTION: 
            reply.writeString("com.samsung.android.sdk.healthdata.IHealthDataObserver");
            return true;

        // Code 1 is the one-way onChange sent by the proxy, so nothing is written to reply.
        case 1: // '\001'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealthDataObserver");
            onChange(data.readString());
            return true;
        }
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    public HealthDataObserverStub()
    {
        // Registers the descriptor so queryLocalInterface finds this object for in-process
        // callers.
        attachInterface(this, "com.samsung.android.sdk.healthdata.IHealthDataObserver");
    }
}
