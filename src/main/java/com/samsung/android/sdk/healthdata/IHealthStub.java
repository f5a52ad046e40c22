package com.samsung.android.sdk.healthdata;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;

/**
 * Server-side Binder base for IHealth. Subclasses implement the IHealth methods, and onTransact
 * maps each transaction code to one of them.
 */
public abstract class IHealthStub extends Binder implements IHealth
{

    /**
     * Returns null for a null binder. In the same process it returns the local object itself;
     * otherwise it wraps the binder in a HealthProxy.
     */
    public static IHealth asInterface(IBinder ibinder)
    {
        if (ibinder == null)
        {
            return null;
        }
        android.os.IInterface iinterface = ibinder.queryLocalInterface("com.samsung.android.sdk.healthdata.IHealth");
        if (iinterface != null && (iinterface instanceof IHealth))
        {
            return (IHealth) iinterface;
        } else
        {
            return new HealthProxy(ibinder);
        }
    }

    /**
     * Each case must read its arguments in the order, and with the null markers, that the proxy
     * writes them. Each reply must start with writeNoException so the caller reads the exception
     * header first.
     */
    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        switch (i)
        {
        default:
            return super.onTransact(i, parcel, parcel1, j);

        // This is IBinder.INTERFACE_TRANSACTION, which answers a descriptor query with the
        // interface name.
        case 1598968902: 
            parcel1.writeString("com.samsung.android.sdk.healthdata.IHealth");
            return true;

        case 1: 
            // Rejects a call whose interface token is not the IHealth descriptor.
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle6 = getUserProfile();
            // Nullable results are written as a 1 or 0 marker followed by the payload only when
            // present. The caller must read the marker first.
            parcel1.writeNoException();
            if (bundle6 != null)
            {
                parcel1.writeInt(1);
                // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, since the object is a return value.
                bundle6.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 2: 
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle5 = getConnectionResult(parcel.readString(), parcel.readInt());
            parcel1.writeNoException();
            if (bundle5 != null)
            {
                parcel1.writeInt(1);
                bundle5.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 3: // '\003'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            HealthResultReceiver healthresultreceiver3 = waitForInit(parcel.readLong());
            parcel1.writeNoException();
            if (healthresultreceiver3 != null)
            {
                parcel1.writeInt(1);
                healthresultreceiver3.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 4: // '\004'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            DeviceManager devicemanager5 = getIDeviceManager();
            parcel1.writeNoException();
            IBinder ibinder4;
            if (devicemanager5 != null)
            {
                ibinder4 = devicemanager5.asBinder();
            } else
            {
                ibinder4 = null;
            }
            // A missing service object is sent as a null binder, not as an error.
            parcel1.writeStrongBinder(ibinder4);
            return true;

        case 5: // '\005'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            DataResolver dataresolver = getIDataResolver();
            parcel1.writeNoException();
            IBinder ibinder3;
            if (dataresolver != null)
            {
                ibinder3 = dataresolver.asBinder();
            } else
            {
                ibinder3 = null;
            }
            parcel1.writeStrongBinder(ibinder3);
            return true;

        case 6: // '\006'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            DataWatcher datawatcher = getIDataWatcher();
            parcel1.writeNoException();
            IBinder ibinder2;
            if (datawatcher != null)
            {
                ibinder2 = datawatcher.asBinder();
            } else
            {
                ibinder2 = null;
            }
            parcel1.writeStrongBinder(ibinder2);
            return true;

        case 7: // '\007'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            HealthResultReceiver healthresultreceiver2;
            Bundle bundle4;
            // Nonzero marker means a Bundle follows; zero means the argument is null.
            if (parcel.readInt() != 0)
            {
                bundle4 = Bundle.CREATOR.createFromParcel(parcel);
            } else
            {
                bundle4 = null;
            }
            healthresultreceiver2 = requestHealthDataPermissions(bundle4);
            parcel1.writeNoException();
            if (healthresultreceiver2 != null)
            {
                parcel1.writeInt(1);
                healthresultreceiver2.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 8: // '\b'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle3;
            if (parcel.readInt() != 0)
            {
                bundle3 = Bundle.CREATOR.createFromParcel(parcel);
            } else
            {
                bundle3 = null;
            }
            Bundle bundle1 = isHealthDataPermissionAcquired(bundle3);
            parcel1.writeNoException();
            if (bundle1 != null)
            {
                parcel1.writeInt(1);
                bundle1.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 9: // '\t'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            boolean flag = isKeyAccessible();
            parcel1.writeNoException();
            int j1;
            // The boolean travels as an int, 1 for true and 0 for false.
            if (flag)
            {
                j1 = 1;
            } else
            {
                j1 = 0;
            }
            parcel1.writeInt(j1);
            return true;

        case 10: // '\n'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle2;
            if (parcel.readInt() != 0)
            {
                bundle2 = Bundle.CREATOR.createFromParcel(parcel);
            } else
            {
                bundle2 = null;
            }
            Bundle bundle = getConnectionResult2(bundle2);
            parcel1.writeNoException();
            if (bundle != null)
            {
                parcel1.writeInt(1);
                bundle.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 11: // '\013'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle7 = getUserProfile2(parcel.readString());
            parcel1.writeNoException();
            if (bundle7 != null)
            {
                parcel1.writeInt(1);
                bundle7.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 12: // '\f'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Java evaluates arguments left to right, so the wire order is string, receiver marker
            // with optional receiver, then long. No result is written after the exception header.
            waitForInit2(parcel.readString(), parcel.readInt() != 0 ? HealthResultReceiver.CREATOR.createFromParcel(parcel) : null, parcel.readLong());
            parcel1.writeNoException();
            return true;

        case 13: // '\r'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Wire order is string, receiver marker and receiver, then bundle marker and bundle.
            Intent intent = requestHealthDataPermissions2(parcel.readString(), parcel.readInt() != 0 ? HealthResultReceiver.CREATOR.createFromParcel(parcel) : null, parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            parcel1.writeNoException();
            if (intent != null)
            {
                parcel1.writeInt(1);
                intent.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;

        case 14: // '\016'
            parcel.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle8 = isHealthDataPermissionAcquired2(parcel.readString(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            parcel1.writeNoException();
            if (bundle8 != null)
            {
                parcel1.writeInt(1);
                bundle8.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
            return true;
        }
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    public IHealthStub()
    {
        // Registers this object under the descriptor so asInterface in the same process returns it
        // without a proxy.
        attachInterface(this, "com.samsung.android.sdk.healthdata.IHealth");
    }
}
