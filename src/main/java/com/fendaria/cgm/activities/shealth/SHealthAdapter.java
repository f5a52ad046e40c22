/*
 * Connects to S Health to write blood glucose. The constructor builds a HealthDataStore, a
 * resolver and a permission manager that share one connection listener. Each public or private
 * entry point sets a mode flag and a callback, then calls connectService(). m_connectionListener
 * reads those flags when the connection comes up. It then either checks the granted permissions or
 * opens the permission request UI, whose answer arrives through m_permissionListener. Because the
 * flags and callbacks are read asynchronously, they must be set before connectService() is called.
 */
package com.fendaria.cgm.activities.shealth;

import android.app.Activity;
import android.content.Context;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.log.Log2;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class SHealthAdapter
{
    /**
     * Receives connection outcomes. onConnectionFailed gets the SDK's error object after the
     * listener has logged it.
     */
    public static interface SHealthCallback
    {
        public void onPermissionsAcquired();

        public void onPermissionsNotAcquired();
        
        public void onConnectionFailed(HealthConnectionErrorResult error);
    }

    private static final boolean IS_TEST_ENABLED = false;
    /**
     * The static set is filled by the first constructor call only, so every instance asks for the
     * same single key: WRITE access to blood glucose.
     */
    private static boolean s_keysAdded = false;

    static Set<HealthPermissionManager.PermissionKey> s_permissionKeySet = new HashSet<HealthPermissionManager.PermissionKey>();

    HealthDataStore                m_dataStore;
    Activity                       m_activity;
    HealthPermissionManager        m_pmsManager;
    /**
     * Mode flags read by onConnected. The checking and requesting flags are cleared once that
     * connection is handled, while m_connectingForReadWrite is not reset by the listener.
     */
    boolean                        m_requestingPermissions   = false;
    boolean                        m_checkingPermissions     = false;
    SHealthAdapter.SHealthCallback m_requestCallback;
    SHealthAdapter.SHealthCallback m_checkCallback;
    private HealthDataResolver     m_resolver;
    boolean                        m_connectingForReadWrite  = false;

    /**
     * Field initializers run before this body, including m_connectionListener declared below, so
     * the listener passed to the store is non-null. The resolver and permission manager are bound
     * to the same store, so they share its connection.
     */
    public SHealthAdapter(Context context)
    {
        if (!s_keysAdded)
        {
            s_permissionKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.blood_glucose", HealthPermissionManager.PermissionType.WRITE));
            s_keysAdded = true;
        }

        m_dataStore = new HealthDataStore(context, m_connectionListener);
        m_resolver = new HealthDataResolver(m_dataStore, null);
        m_pmsManager = new HealthPermissionManager(m_dataStore);
        try
        {
            // Initialized with the application-wide context rather than the constructor argument.
            // Any exception is only logged, so construction continues.
            new HealthDataService().initialize(TheApplicationContext.getApplicationContext());
        }
        catch (Exception e)
        {
            Log2.error("S Health", " S Health  data service initialization error: " + e.getMessage());
        }
    }

    private final HealthDataStore.ConnectionListener m_connectionListener = new HealthDataStore.ConnectionListener()
    {

        @Override
        public void onConnected()
        {
            // The finally runs after either branch, so a check or request connection is closed
            // right after onConnected has issued its query or permission request.
            try
            {
                // In check or read/write mode, grants are queried without UI and reported to
                // m_checkCallback. Any FALSE value, for example {blood_glucose WRITE=false},
                // reports not acquired.
                if (m_checkingPermissions || m_connectingForReadWrite)
                {
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = m_pmsManager.isPermissionAcquired(s_permissionKeySet);
                    if (resultMap.containsValue(Boolean.FALSE))
                    {
                        m_checkCallback.onPermissionsNotAcquired();
                    }
                    else
                    {
                        m_checkCallback.onPermissionsAcquired();
                    }
                }
                else
                {
                    // Otherwise the permission UI is shown over m_activity, with the answer
                    // delivered to m_permissionListener. A failure here is logged only, and no
                    // callback fires.
                    try
                    {
                        m_pmsManager.requestPermissions(s_permissionKeySet, m_activity).setResultListener(m_permissionListener);
                    }
                    catch (Exception e)
                    {
                        Log2.error("S Health", "S Health Permission Request error: " + e.getClass().getName() + " - " + e.getMessage());
                    }
                }
            }
            finally
            {
                // Only check and request connections are torn down. A read/write connection, with
                // neither flag set, stays open until disconnect().
                if (m_requestingPermissions || m_checkingPermissions)
                {
                    m_requestingPermissions = false;
                    m_checkingPermissions = false;
                    m_dataStore.disconnectService();
                }
            }

        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error)
        {
            // Codes without a case keep this default. The name is used only in the log line.
            String msg = "UNDOCUMENTED_ERROR_CODE";
            // error codes of the S Health connection result
            switch (error.getErrorCode())
            {
                case 3:
                    msg = "OLD_VERSION_SDK";
                    break;
                case 4:
                    msg = "OLD_VERSION_PLATFORM";
                    break;
                case 6:
                    msg = "PLATFORM_DISABLED";
                    break;
                case 2:
                    msg = "PLATFORM_NOT_INSTALLED";
                    break;
                case 8:
                    msg = "PLATFORM_SIGNATURE_FAILURE";
                    break;
                case -2:
                    msg = "PLATFOR_INITIALIZING";
                    break;
                case -1:
                    msg = "SUCCESS";
                    break;
                case 5:
                    msg = "TIMEOUT";
                    break;
                case 0:
                    msg = "UNKNOWN";
                    break;
                case 9:
                    msg = "USER_AGREEMENT_NEEDED";
                    break;
                case 7:
                    msg = "USER_PASSWORD_NEEDED";
                    break;
                case -3:
                    msg = "USER_PASSWORD_POPUP";
                    break;
                case 1:
                    msg = "CONNECTION FAILURE";
                    break;
            }
            Log2.error("S Health", "Connect to S Health failed:" + msg);
            
            // During a permission request the request callback gets the error. Otherwise
            // m_checkCallback gets it, which is the callback connectForReadOrWrite stored.
            if(!m_requestingPermissions) {
                m_checkCallback.onConnectionFailed(error);
            } else {
                m_requestCallback.onConnectionFailed(error);
            }
        }

        @Override
        public void onDisconnected()
        {
        }

    };

    /**
     * Handles the permission dialog's answer. Any denied key reports not acquired; only a map with
     * no FALSE value reports acquired.
     */
    final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> m_permissionListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>()
    {

        @Override
        public void onResult(HealthPermissionManager.PermissionResult result)
        {
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
            if (resultMap.values().contains(Boolean.FALSE))
            {
                m_requestCallback.onPermissionsNotAcquired();
            }
            else
            {
                m_requestCallback.onPermissionsAcquired();
            }
        }
    };

    /**
     * The callback and flag must be set before connectService(), because onConnected reads them to
     * choose the check branch.
     */
    private void checkPermissions(SHealthCallback callback)
    {
        m_checkCallback = callback;
        m_checkingPermissions = true;
        m_dataStore.connectService();
    }

    /**
     * m_activity is stored before connecting because onConnected passes it to the permission
     * request.
     */
    private void requestPermissions(SHealthCallback callback, Activity activity)
    {
        m_activity = activity;
        m_requestCallback = callback;
        m_requestingPermissions = true;
        m_dataStore.connectService();
    }

    /**
     * Reuses m_checkCallback, so onConnected reports the current permission state to this callback
     * and leaves the connection open. If connectService() throws IllegalStateException, failure is
     * reported at once by calling the listener with code 0, which its switch logs as UNKNOWN. That
     * error goes to this callback unless a permission request is flagged.
     */
    public void connectForReadOrWrite(SHealthCallback callback)
    {
        m_connectingForReadWrite = true;
        m_checkCallback = callback;
        try {            
            m_dataStore.connectService();
        } catch(IllegalStateException e) {
            Log2.info(SHealthAdapter.class.getCanonicalName(), "S-Health Connection failed " + e.getMessage());
            m_connectionListener.onConnectionFailed(new HealthConnectionErrorResult(0, true));
        }
    }

    /**
     * Closes the store's connection. A read/write connection needs this call because onConnected
     * keeps it open.
     */
    public void disconnect()
    {
        m_dataStore.disconnectService();
    }

    /**
     * Returns the resolver created in the constructor, bound to m_dataStore.
     */
    public HealthDataResolver getResolver()
    {
        return m_resolver;
    }
}
