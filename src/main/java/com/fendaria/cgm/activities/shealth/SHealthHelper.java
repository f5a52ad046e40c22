/*
 * Process-wide singleton that owns the S Health connection handler and the glucose subscriber. It
 * forwards connection, permission and resolver calls to the handler and CGM data events to the
 * subscriber. initialize must run before the other methods, since they use the fields it sets. It
 * also records the connection failure status in key values and caches the local device UUID, which
 * inserted glucose records use as their source device.
 */
package com.fendaria.cgm.activities.shealth;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;

public class SHealthHelper implements CgmDataListener
{
    private SHealthConnectionHandler m_connectionHandler;
    private static SHealthHelper s_sHealthHelper;
    private SHealthEGVEventSubscriber m_egvSubscriber;

    private String m_uuid = null;

    private SHealthHelper()
    {

    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls get
     * the same object.
     */
    public static synchronized SHealthHelper instance()
    {
        if(s_sHealthHelper == null)
        {
            s_sHealthHelper = new SHealthHelper();
        }
        return s_sHealthHelper;
    }

    public void initialize(Context context, CgmService cgmProvider)
    {
        m_connectionHandler = new SHealthConnectionHandler(context);
        m_egvSubscriber = new SHealthEGVEventSubscriber(cgmProvider);
        // First time call connectToSHealth so it can connect.
        m_connectionHandler.connectToSHealth(new SHealthConnectionHandler.SHealthConnectionCallback()
        {
            // A successful connection stores -1 as the failure status, replacing any earlier error
            // code.
            @Override
            public void onConnect()
            {
                // Connection was successful and can make additional calls now
                cgmProvider.getKeyValues().setSHealthConnectionFailureStatus(-1);
            }

            @Override
            public void onConnectionFailure(HealthConnectionErrorResult connectionErrorResult)
            {
                // Only errors that offer a resolution are recorded; other errors leave the stored
                // status unchanged.
                if (connectionErrorResult.hasResolution())
                {
                    // store the reason why the connection failed
                    ActivitiesConnections.instance().getCGMProvider().getKeyValues().
                            setSHealthConnectionFailureStatus(connectionErrorResult.getErrorCode());
                }
            }
        });
    }

    /**
     * Fetches the local device UUID once and keeps it. After an IllegalStateException m_uuid stays
     * null, so a later call tries again. Needs initialize first for the data store.
     */
    public void setStringID()
    {
        if(m_uuid != null)
        {
            return;
        }

        // Create HealthDeviceManager Object.
        HealthDeviceManager deviceManager = new HealthDeviceManager(m_connectionHandler.getDataStore());
        try
        {
            // Get all information of local device.
            m_uuid = deviceManager.getLocalDevice().getUuid();
        }
        catch(IllegalStateException ex)
        {
            Log2.info(SHealthHelper.class.getSimpleName(), "health data store is invalid or a remote-invocation error occured on the connection");
        }
    }

    @Override
    public void evCgmData()
    {
        // Called for each CGM data event; the subscriber decides whether anything is written.
        m_egvSubscriber.onEGVEvent();
    }

    /**
     * Connection, permission and resolver checkout calls are synchronized on this helper, while
     * releaseResolver and releaseRequestCallBack are not.
     */
    public synchronized void connectToSHealth(SHealthConnectionHandler.SHealthConnectionCallback callback)
    {
        m_connectionHandler.connectToSHealth(callback);
    }

    public synchronized void requestSHealthPermissions(SHealthConnectionHandler.SHealthPermissionCallback callback, Activity activity,
                                                       SHealthConnectionHandler.SHealthPermissionType permissionType)
    {
        m_connectionHandler.requestSHealthPermissions(callback, activity, permissionType);
    }

    public synchronized boolean isConnectedToSHealth()
    {
        return m_connectionHandler.isConnectedToSHealth();
    }

    public synchronized boolean isSHealthInstalled()
    {
        return m_connectionHandler.isSHealthInstalled();
    }

    public synchronized boolean arePermissionsAcquired(SHealthConnectionHandler.SHealthPermissionType permissionType)
    {
        return m_connectionHandler.arePermissionsAcquired(permissionType);
    }

    @Nullable
    public synchronized HealthDataResolver checkOutDataResolver()
    {
        return m_connectionHandler.checkoutResolver();
    }

    public void releaseResolver()
    {
        m_connectionHandler.releaseResolver();
    }

    public void releaseRequestCallBack()
    {
        m_connectionHandler.releaseRequestCallBack();
    }

    /**
     * Null until setStringID succeeds; the subscriber sets it as each glucose record's source
     * device.
     */
    public String getUuid()
    {
        return m_uuid;
    }
}
