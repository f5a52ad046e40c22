/*
 * Stand-in for the Samsung Health SDK's HealthResultReceiver (the SDK's jar is not on these
 * machines): carries a call's result back from Samsung Health's service. It wraps a binder: made
 * with a listener, that binder takes transaction 1 (FIRST_CALL_TRANSACTION) holding a BaseResult
 * (its status int) and hands the result to the listener on the given handler. In a parcel: the
 * binder.
 */
package com.samsung.android.sdk.internal.healthdata;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.ResultListener;

public final class HealthResultReceiver implements Parcelable
{
    public static final Parcelable.Creator<HealthResultReceiver> CREATOR = new Parcelable.Creator<HealthResultReceiver>()
    {
        @Override
        public HealthResultReceiver createFromParcel(Parcel parcel)
        {
            return new HealthResultReceiver(parcel.readStrongBinder());
        }

        @Override
        public HealthResultReceiver[] newArray(int size)
        {
            return new HealthResultReceiver[size];
        }
    };

    private final IBinder m_binder;

    public HealthResultReceiver(final Handler handler, final ResultListener<HealthResultHolder.BaseResult> listener)
    {
        m_binder = new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
            {
                if (code != IBinder.FIRST_CALL_TRANSACTION)
                {
                    return super.onTransact(code, data, reply, flags);
                }
                HealthResultHolder.BaseResult result = HealthResultHolder.BaseResult.CREATOR.createFromParcel(data);
                handler.post(() -> listener.onResult(result));
                return true;
            }
        };
    }

    private HealthResultReceiver(IBinder binder)
    {
        m_binder = binder;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStrongBinder(m_binder);
    }
}
