/*
 * Defines a hand-written Binder contract through which a client passes watch data as a JSON string
 * and switches ambient mode. The stub registers itself under its descriptor when built, and
 * onTransact dispatches each incoming transaction code to the matching abstract method.
 */
package com.fendaria.cgm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the watch face's RemoteService: it takes watch data as JSON and switches
 * ambient mode.
 */
public interface WatchService extends IInterface {

    void setWatchData(String watchDataJson);

    void setAmbientMode(boolean inAmbientMode);

    /**
     * Service-side binder that unpacks incoming calls and hands them to the two methods above.
     */
    abstract class WatchServiceStub extends Binder implements WatchService {
        private static final String DESCRIPTOR = "com.fendaria.cgm.WatchService";
        /**
         * A client must send these same codes and the same descriptor, and write each call's
         * argument in the same order, or the call is not matched.
         */
        private static final int TRANSACTION_SET_WATCH_DATA = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_SET_AMBIENT_MODE = IBinder.FIRST_CALL_TRANSACTION + 1;

        public WatchServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_SET_WATCH_DATA:
                    // enforceInterface checks that the caller wrote this descriptor first and
                    // throws when it did not.
                    data.enforceInterface(DESCRIPTOR);
                    setWatchData(data.readString());
                    // Writing no exception lets the caller's readException see success.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_SET_AMBIENT_MODE:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any nonzero value counts as true.
                    setAmbientMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
