/*
 * Server side of the IHealth binder interface: onTransact checks the interface token for each
 * numbered call, reads arguments from the data parcel in a fixed order, invokes the abstract
 * method a subclass supplies, then writes "no exception" and the result to reply. asInterface
 * gives callers either the local object or a HealthProxy around a remote binder. Parcelable
 * arguments and results carry a leading int flag, 1 when an object follows and 0 for null, and the
 * reads here must mirror the order the proxy writes.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;

public abstract class IHealthStub extends Binder implements IHealth
{

    /**
     * Null binder yields null. An in-process binder registered through the constructor is returned
     * directly, skipping marshalling.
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
     * Unknown codes fall through to Binder's default handling, which returns false for codes it
     * does not know.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch (code)
        {
        default:
            return super.onTransact(code, data, reply, flags);

        // Answers a descriptor query with the interface name.
        case INTERFACE_TRANSACTION: 
            reply.writeString("com.samsung.android.sdk.healthdata.IHealth");
            return true;

        // A null result is sent as the single int 0. Otherwise 1 is followed by the bundle,
        // written with PARCELABLE_WRITE_RETURN_VALUE (flag 1).
        case 1: 
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle6 = getUserProfile();
            reply.writeNoException();
            if (bundle6 != null)
            {
                reply.writeInt(1);
                bundle6.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 2: 
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Java evaluates arguments left to right, so the string is read before the int,
            // matching the parcel layout.
            Bundle bundle5 = getConnectionResult(data.readString(), data.readInt());
            reply.writeNoException();
            if (bundle5 != null)
            {
                reply.writeInt(1);
                bundle5.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 3: // '\003'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // A long argument in, and a HealthResultReceiver returned with the same 0/1 presence
            // marker used for bundles.
            HealthResultReceiver healthresultreceiver3 = waitForInit(data.readLong());
            reply.writeNoException();
            if (healthresultreceiver3 != null)
            {
                reply.writeInt(1);
                healthresultreceiver3.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 4: // '\004'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Cases 4 to 6 return sub-interfaces as binders, and a null service object becomes a
            // null strong binder rather than a flag.
            DeviceManager devicemanager5 = getIDeviceManager();
            reply.writeNoException();
            IBinder ibinder4;
            if (devicemanager5 != null)
            {
                ibinder4 = devicemanager5.asBinder();
            } else
            {
                ibinder4 = null;
            }
            reply.writeStrongBinder(ibinder4);
            return true;

        case 5: // '\005'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            DataResolver dataresolver = getIDataResolver();
            reply.writeNoException();
            IBinder ibinder3;
            if (dataresolver != null)
            {
                ibinder3 = dataresolver.asBinder();
            } else
            {
                ibinder3 = null;
            }
            reply.writeStrongBinder(ibinder3);
            return true;

        case 6: // '\006'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            DataWatcher datawatcher = getIDataWatcher();
            reply.writeNoException();
            IBinder ibinder2;
            if (datawatcher != null)
            {
                ibinder2 = datawatcher.asBinder();
            } else
            {
                ibinder2 = null;
            }
            reply.writeStrongBinder(ibinder2);
            return true;

        case 7: // '\007'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            HealthResultReceiver healthresultreceiver2;
            Bundle bundle4;
            // Incoming bundles use the same marker: 0 means the caller passed null, so the method
            // receives null.
            if (data.readInt() != 0)
            {
                bundle4 = Bundle.CREATOR.createFromParcel(data);
            } else
            {
                bundle4 = null;
            }
            healthresultreceiver2 = requestHealthDataPermissions(bundle4);
            reply.writeNoException();
            if (healthresultreceiver2 != null)
            {
                reply.writeInt(1);
                healthresultreceiver2.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 8: // '\b'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle3;
            if (data.readInt() != 0)
            {
                bundle3 = Bundle.CREATOR.createFromParcel(data);
            } else
            {
                bundle3 = null;
            }
            Bundle bundle1 = isHealthDataPermissionAcquired(bundle3);
            reply.writeNoException();
            if (bundle1 != null)
            {
                reply.writeInt(1);
                bundle1.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 9: // '\t'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // The boolean result travels as an int, 1 for true and 0 for false.
            boolean flag = isKeyAccessible();
            reply.writeNoException();
            int j1;
            if (flag)
            {
                j1 = 1;
            } else
            {
                j1 = 0;
            }
            reply.writeInt(j1);
            return true;

        case 10: // '\n'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle2;
            if (data.readInt() != 0)
            {
                bundle2 = Bundle.CREATOR.createFromParcel(data);
            } else
            {
                bundle2 = null;
            }
            Bundle bundle = getConnectionResult2(bundle2);
            reply.writeNoException();
            if (bundle != null)
            {
                reply.writeInt(1);
                bundle.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 11: // '\013'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            Bundle bundle7 = getUserProfile2(data.readString());
            reply.writeNoException();
            if (bundle7 != null)
            {
                reply.writeInt(1);
                bundle7.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 12: // '\f'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Reads the string first, then a presence flag and optional receiver, then the long.
            // Reordering these reads would misalign the parcel. Nothing beyond "no exception" is
            // written back.
            waitForInit2(data.readString(), data.readInt() != 0 ? HealthResultReceiver.CREATOR.createFromParcel(data) : null, data.readLong());
            reply.writeNoException();
            return true;

        case 13: // '\r'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // Reads a string, then an optional receiver, then an optional bundle, each optional
            // part preceded by its own 0/1 flag. The returned Intent goes back with the usual
            // presence marker.
            Intent intent = requestHealthDataPermissions2(data.readString(), data.readInt() != 0 ? HealthResultReceiver.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            if (intent != null)
            {
                reply.writeInt(1);
                intent.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;

        case 14: // '\016'
            data.enforceInterface("com.samsung.android.sdk.healthdata.IHealth");
            // A string followed by an optional bundle, and the resulting bundle returned in the
            // same marker form as case 8.
            Bundle bundle8 = isHealthDataPermissionAcquired2(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            if (bundle8 != null)
            {
                reply.writeInt(1);
                bundle8.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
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
        // Registering the descriptor lets asInterface hand back this object unmarshalled inside
        // the same process.
        attachInterface(this, "com.samsung.android.sdk.healthdata.IHealth");
    }
}
