/*
 * Callback contract for a one-way string change notification over Binder.
 */
package com.samsung.android.sdk.healthdata;

import android.os.RemoteException;

public abstract interface IHealthDataObserver
    extends android.os.IInterface
{

    public abstract void onChange(String s)
        throws RemoteException;
}
