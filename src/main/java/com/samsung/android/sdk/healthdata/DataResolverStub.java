/*
 * Server side of a Binder interface for health data requests: each incoming transaction code is
 * dispatched to one of the DataResolver methods, which subclasses supply. asInterface turns a raw
 * IBinder into a DataResolver, returning the local object when caller and service share a process
 * and otherwise wrapping the binder in a DataResolverProxy. Codes 1 to 5 unmarshal one request,
 * call the matching method synchronously and write the returned receiver back. Codes 6 to 10 also
 * read a package name and a receiver, and reply with only the exception header. Every object in
 * either direction is preceded by an int flag that is nonzero when the object follows.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.AggregateRequestImpl;
import com.samsung.android.sdk.internal.healthdata.DeleteRequestImpl;
import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;
import com.samsung.android.sdk.internal.healthdata.InsertRequestImpl;
import com.samsung.android.sdk.internal.healthdata.ReadRequestImpl;
import com.samsung.android.sdk.internal.healthdata.UpdateRequestImpl;

public abstract class DataResolverStub extends Binder implements DataResolver {
    /**
     * Registering this object under the descriptor lets queryLocalInterface find it, which is how
     * asInterface avoids a proxy within the same process.
     */
    public DataResolverStub() {
        attachInterface(this, "com.samsung.android.sdk.healthdata.IDataResolver");
    }

    public static DataResolver asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A local interface is used only if it really is a DataResolver; otherwise the binder
        // lives in another process and calls must be marshalled through the proxy.
        IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.healthdata.IDataResolver");
        if ((localInterface != null) && ((localInterface instanceof DataResolver))) {
            return (DataResolver)localInterface;
        }
        return new DataResolverProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // These locals are declared once and reused across cases because all cases share the
        // switch's single scope.
        ReadRequestImpl readRequest;
        InsertRequestImpl insertRequest;
        DeleteRequestImpl deleteRequest;
        AggregateRequestImpl aggregateRequest;
        UpdateRequestImpl updateRequest;
        HealthResultReceiver receiver;
        String packageName;

        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            // Answering with the descriptor lets callers check which interface this binder
            // implements.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.samsung.android.sdk.healthdata.IDataResolver");
                return true;
            case 1: // 读取数据请求
                // The descriptor the caller wrote at the head of the parcel is checked before any
                // payload is read, and the call throws if it does not match.
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                // A zero flag means the caller sent a null request, and readData then receives
                // null rather than a parsed object.
                if (data.readInt() != 0) {
                    readRequest = ReadRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    readRequest = null;
                }
                receiver = readData(readRequest);
                // The exception header is written first so the caller can read it before the
                // result. The receiver then follows behind its own presence flag, 1 or 0,
                // mirroring how the request arrived.
                reply.writeNoException();
                if (receiver != null) {
                    reply.writeInt(1);
                    // A flag of 1 here is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                    // receiver as a value being returned.
                    receiver.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            // Codes 2 to 5 repeat the layout of code 1 exactly; only the request type and the
            // method called differ.
            case 2: // 插入数据请求
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                if (data.readInt() != 0) {
                    insertRequest = InsertRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    insertRequest = null;
                }
                receiver = insertData(insertRequest);
                reply.writeNoException();
                if (receiver != null) {
                    reply.writeInt(1);
                    receiver.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 3: // 删除数据请求
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                if (data.readInt() != 0) {
                    deleteRequest = DeleteRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    deleteRequest = null;
                }
                receiver = deleteData(deleteRequest);
                reply.writeNoException();
                if (receiver != null) {
                    reply.writeInt(1);
                    receiver.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 4: // 执行聚合计算请求
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                if (data.readInt() != 0) {
                    aggregateRequest = AggregateRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    aggregateRequest = null;
                }
                receiver = aggregateData(aggregateRequest);
                reply.writeNoException();
                if (receiver != null) {
                    reply.writeInt(1);
                    receiver.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 5: // 执行类似“UPDATE”的数据操作
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                if (data.readInt() != 0) {
                    updateRequest = UpdateRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    updateRequest = null;
                }
                receiver = updateData(updateRequest);
                reply.writeNoException();
                if (receiver != null) {
                    reply.writeInt(1);
                    receiver.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 6: // 带字符串参数和结果回调的读取
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                // Codes 6 to 10 read their fields in a fixed order: package name string, flagged
                // receiver, then flagged request. That order must match what the caller wrote, or
                // every later read misparses the parcel.
                packageName = data.readString();
                if (data.readInt() != 0) {
                    // This receiver travels into the call, because the reply for these codes
                    // carries no result, only the exception header.
                    receiver = HealthResultReceiver.CREATOR.createFromParcel(data);
                } else {
                    receiver = null;
                }
                if (data.readInt() != 0) {
                    readRequest = ReadRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    readRequest = null;
                }
                // The method runs on the Binder thread handling this transaction, and the reply is
                // completed only after it returns.
                readData2(packageName, receiver, readRequest);
                reply.writeNoException();
                return true;
            // Codes 7 to 10 follow the layout of code 6, each with its own request type and
            // method.
            case 7: // 带字符串参数和结果回调的插入
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                packageName = data.readString();
                if (data.readInt() != 0) {
                    receiver = HealthResultReceiver.CREATOR.createFromParcel(data);
                } else {
                    receiver = null;
                }
                if (data.readInt() != 0) {
                    insertRequest = InsertRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    insertRequest = null;
                }
                insertData2(packageName, receiver, insertRequest);
                reply.writeNoException();
                return true;
            case 8: // 带字符串参数和结果回调的删除
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                packageName = data.readString();
                if (data.readInt() != 0) {
                    receiver = HealthResultReceiver.CREATOR.createFromParcel(data);
                } else {
                    receiver = null;
                }
                if (data.readInt() != 0) {
                    deleteRequest = DeleteRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    deleteRequest = null;
                }
                deleteData2(packageName, receiver, deleteRequest);
                reply.writeNoException();
                return true;
            case 9: // 带字符串参数和结果回调的聚合
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                packageName = data.readString();
                if (data.readInt() != 0) {
                    receiver = HealthResultReceiver.CREATOR.createFromParcel(data);
                } else {
                    receiver = null;
                }
                if (data.readInt() != 0) {
                    aggregateRequest = AggregateRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    aggregateRequest = null;
                }
                aggregateData2(packageName, receiver, aggregateRequest);
                reply.writeNoException();
                return true;
            case 10: // 带字符串参数和结果回调的更新
                data.enforceInterface("com.samsung.android.sdk.healthdata.IDataResolver");
                packageName = data.readString();
                if (data.readInt() != 0) {
                    receiver = HealthResultReceiver.CREATOR.createFromParcel(data);
                } else {
                    receiver = null;
                }
                if (data.readInt() != 0) {
                    updateRequest = UpdateRequestImpl.CREATOR.createFromParcel(data);
                } else {
                    updateRequest = null;
                }
                updateData2(packageName, receiver, updateRequest);
                reply.writeNoException();
                return true;
        }
    }
}
