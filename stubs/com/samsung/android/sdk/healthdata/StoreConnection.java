/*
 * Stand-in for the Samsung Health SDK's store connection, the state the SDK copy's
 * StoreServiceConnection, ConnectionCheckTask and ConnectionResultCallback work on (the SDK's jar
 * is not on these machines). Connecting needs Samsung Health installed: without it (this host) the
 * store reports error 2, PLATFORM_NOT_INSTALLED. With it, the store binds Samsung Health's IHealth
 * service and StoreServiceConnection takes over. Failures are posted to the main thread and
 * reported through ConnectionCheckTask.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.sdk.internal.healthdata.HealthResultReceiver;

final class StoreConnection
{
    static final String SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth";
    /**
     * Guess: the SDK copy names the service interface by this descriptor.
     */
    private static final String HEALTH_SERVICE_ACTION = "com.samsung.android.sdk.healthdata.IHealth";
    private static final int PLATFORM_NOT_INSTALLED = 2;
    /**
     * Guess: how long Samsung Health may take to finish initializing before it answers.
     */
    private static final long INIT_TIMEOUT_MS = 30000L;

    final Context context;
    final ConnectionListener connectionListener;
    /**
     * Takes failure codes as message types and reports each through a ConnectionCheckTask.
     */
    final Handler handler;
    /**
     * Waits for Samsung Health's init status after connecting; cleared once the outcome is known.
     */
    ResultListener<HealthResultHolder.BaseResult> pendingResultListener;
    /**
     * Hands the init status on to pendingResultListener while one is set.
     */
    final HealthResultReceiver request;
    IHealth healthService;
    String socketKey;
    long myUserId;

    private final StoreServiceConnection m_serviceConnection = new StoreServiceConnection(this);
    private boolean m_bound;

    StoreConnection(Context context, ConnectionListener connectionListener)
    {
        this.context = context;
        this.connectionListener = connectionListener;
        this.handler = new Handler(Looper.getMainLooper(), this::reportFailure);
        this.request = new HealthResultReceiver(handler, result -> {
            ResultListener<HealthResultHolder.BaseResult> listener = pendingResultListener;
            if (listener != null)
            {
                listener.onResult(result);
            }
        });
    }

    /**
     * Throws IllegalStateException when Samsung Health is installed but its service cannot be
     * bound.
     */
    void connectService()
    {
        pendingResultListener = new ConnectionResultCallback(this);
        if (!isSamsungHealthInstalled())
        {
            handler.sendEmptyMessage(PLATFORM_NOT_INSTALLED);
            return;
        }
        Intent intent = new Intent(HEALTH_SERVICE_ACTION).setPackage(SAMSUNG_HEALTH_PACKAGE);
        if (!context.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE))
        {
            pendingResultListener = null;
            throw new IllegalStateException("Samsung Health's service cannot be bound");
        }
        m_bound = true;
    }

    /**
     * Also drops failures not yet reported.
     */
    void disconnectService()
    {
        handler.removeCallbacksAndMessages(null);
        pendingResultListener = null;
        healthService = null;
        if (m_bound)
        {
            m_bound = false;
            context.unbindService(m_serviceConnection);
        }
    }

    /**
     * Whether the failure being reported has a resolution. Every failure this store reports is
     * resolved by the user in or by installing Samsung Health (the app makes its own failures with
     * a resolution too), so it always has one.
     */
    boolean checkConnection()
    {
        return true;
    }

    /**
     * The installed Samsung Health's version code, 0 when it is not installed.
     */
    int getServiceVersion()
    {
        try
        {
            return context.getPackageManager().getPackageInfo(SAMSUNG_HEALTH_PACKAGE, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * Asks the bound service to send its init status to the receiver.
     */
    void storeHealthConnectionStatusCallback(HealthResultReceiver receiver) throws RemoteException
    {
        healthService.waitForInit2(context.getPackageName(), receiver, INIT_TIMEOUT_MS);
    }

    private boolean isSamsungHealthInstalled()
    {
        try
        {
            context.getPackageManager().getPackageInfo(SAMSUNG_HEALTH_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private boolean reportFailure(Message message)
    {
        new ConnectionCheckTask(this, message.what).execute();
        return true;
    }
}
