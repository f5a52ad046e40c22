/*
 * Stand-in for the Samsung Health SDK's IHealth service interface (the SDK's jar is not on these
 * machines): the calls the SDK copy's IHealthStub dispatches, numbered there by transaction code
 * (1 getUserProfile ... 14 isHealthDataPermissionAcquired2). HealthProxy calls them remotely.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;

public interface IHealth extends IInterface
{
    Bundle getUserProfile() throws RemoteException;

    Bundle getConnectionResult(String packageName, int clientVersion) throws RemoteException;

    HealthResultReceiver waitForInit(long timeoutMs) throws RemoteException;

    DeviceManager getIDeviceManager() throws RemoteException;

    DataResolver getIDataResolver() throws RemoteException;

    DataWatcher getIDataWatcher() throws RemoteException;

    HealthResultReceiver requestHealthDataPermissions(Bundle request) throws RemoteException;

    Bundle isHealthDataPermissionAcquired(Bundle request) throws RemoteException;

    boolean isKeyAccessible() throws RemoteException;

    Bundle getConnectionResult2(Bundle request) throws RemoteException;

    Bundle getUserProfile2(String packageName) throws RemoteException;

    void waitForInit2(String packageName, HealthResultReceiver receiver, long timeoutMs) throws RemoteException;

    Intent requestHealthDataPermissions2(String packageName, HealthResultReceiver receiver, Bundle request) throws RemoteException;

    Bundle isHealthDataPermissionAcquired2(String packageName, Bundle request) throws RemoteException;
}
