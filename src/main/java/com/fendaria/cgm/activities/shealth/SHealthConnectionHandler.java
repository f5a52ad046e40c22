/*
 * Manages one S Health connection and permission requests for three data groups: glucose write,
 * food read and exercise read. connectToSHealth closes any earlier store, checks that the S Health
 * package is installed, builds a fresh store, resolver and permission manager, and connects.
 * m_connectionListener then updates m_connectedToSHealth and reports to the stored connect
 * callback. requestSHealthPermissions proceeds only while connected and while no other connect or
 * request is pending, a condition tracked by m_requestInProgress; its answer returns through
 * m_permissionListener. The resolver is handed out through a checkout/release pair, so
 * checkoutResolver returns it to one holder at a time.
 */
package com.fendaria.cgm.activities.shealth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;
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

public class SHealthConnectionHandler
{
    /**
     * onRequestFailure is called synchronously from requestSHealthPermissions or
     * requestPermissions, with an Exception saying why no permission dialog was shown.
     */
    public interface SHealthPermissionCallback
    {
        public void onPermissionsAcquired();

        public void onPermissionsNotAcquired();

        public void onRequestFailure(Exception e);
    }

    /**
     * onConnectionFailure receives either the SDK's error or a locally built result: code 1 when
     * connectService throws, code 2 when the package is absent.
     */
    public interface SHealthConnectionCallback
    {
        public void onConnect();

        public void onConnectionFailure(HealthConnectionErrorResult result);
    }

    /**
     * Selects a permission key set. EXERCISE has a set that arePermissionsAcquired can check, but
     * requestPermissions has no case for it and fails the request.
     */
    public enum SHealthPermissionType
    {
        FOOD, GLUCOSE, EXERCISE
    }

    private Context                    m_context;
    private HealthDataStore            m_dataStore;
    /**
     * Created once per handler and initialized again on every setupSHealthConnectionObjects call.
     */
    private HealthDataService          m_healthDataService           = new HealthDataService();
    private HealthPermissionManager    m_pmsManager;
    private HealthDataResolver         m_resolver;

    /**
     * Fixed in the constructor. Checks and requests pass these sets unchanged to the permission
     * manager.
     */
    private final Set<HealthPermissionManager.PermissionKey>  m_glucosePermissionKeySet    = new HashSet<>();
    private final Set<HealthPermissionManager.PermissionKey>  m_foodPermissionKeySet       = new HashSet<>();
    private final Set<HealthPermissionManager.PermissionKey>  m_exercisePermissionKeySet   = new HashSet<>();

    /**
     * Set true only by onConnected. It is cleared by a connection failure, a disconnection,
     * disconnect(), a thrown connectService and a missing package. It gates permission requests.
     */
    boolean                            m_connectedToSHealth         = false;

    SHealthConnectionCallback          m_connectCallback;
    SHealthPermissionCallback          m_requestCallback;
    /**
     * True while a caller holds the resolver. Reconnecting does not reset it, so a new resolver
     * stays unavailable until releaseResolver().
     */
    private boolean                    m_resolverCheckedOut         = false;

    /**
     * One busy flag shared by connecting and permission requests. connectToSHealth ignores calls
     * while it is set, and requestSHealthPermissions fails at once.
     */
    boolean                            m_requestInProgress          = false;

    /**
     * Keeps only the application context, not an Activity. The SDK objects are created on the
     * first connect, so getDataStore and checkoutResolver return null before then.
     */
    public SHealthConnectionHandler(Context context)
    {
        m_context = context.getApplicationContext();

        m_glucosePermissionKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.blood_glucose", HealthPermissionManager.PermissionType.WRITE));

        m_foodPermissionKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.food_intake", HealthPermissionManager.PermissionType.READ));
        m_foodPermissionKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.food_info", HealthPermissionManager.PermissionType.READ));

        m_exercisePermissionKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ));
    }
    
    /**
     * Fails synchronously when not connected or while another connect or request is pending.
     * Otherwise it stores the callback and marks the handler busy before requestPermissions runs.
     * Example: two calls in a row while connected leave the second with "Other request in
     * progress" until m_permissionListener clears the flag.
     */
    void requestSHealthPermissions(SHealthPermissionCallback requestCallback, Activity activity, SHealthPermissionType type)
    {
        if (m_connectedToSHealth)
        {
            if (m_requestInProgress)
            {
                requestCallback.onRequestFailure(new Exception("Other request in progress"));
            }
            else
            {
                m_requestCallback = requestCallback;
                m_requestInProgress = true;
                requestPermissions(activity, type);
            }
        }
        else
        {
            requestCallback.onRequestFailure(new Exception("S Health is not connected"));
        }
    }

    /**
     * Drops the callback so a late permission result reaches no one. m_permissionListener still
     * clears m_requestInProgress.
     */
    void releaseRequestCallBack()
    {
        m_requestCallback = null;
    }

    /**
     * Ignored while any connect or request is in progress. In that case the given callback is
     * never called.
     */
    void connectToSHealth(SHealthConnectionCallback connectionCallback)
    {
        if (!m_requestInProgress)
        {
            m_requestInProgress = true;
            m_connectCallback = connectionCallback;
            connectService();
        }
    }

    private void connectService()
    {
        // Closes any previous store and resets the flags, which clears m_requestInProgress; that
        // is why the flag is set again below.
        disconnect();
        if (isSHealthInstalled())
        {
            m_requestInProgress = true;
            setupSHealthConnectionObjects();
            try
            {
                m_dataStore.connectService();
            }
            catch (IllegalStateException e)
            {
                Log2.error(SHealthConnectionHandler.class.getSimpleName(), e.getMessage());
                // Code 1 is passed straight to the callback, bypassing the listener, so nothing
                // goes through its logging switch. Both flags are reset so a later connect is
                // accepted.
                m_connectCallback.onConnectionFailure(new HealthConnectionErrorResult(1, true));
                m_connectedToSHealth = false;
                m_requestInProgress = false;
            } 
        }
        else
        {
            // Not-installed path: reports code 2 and clears the callback. disconnect() has already
            // cleared m_requestInProgress, so later connect calls are accepted.
            if(m_connectCallback != null)
            {
                m_connectCallback.onConnectionFailure(new HealthConnectionErrorResult(2, true));
                m_connectCallback = null;
            }
        }
    }

    /**
     * The store, resolver and manager are rebuilt together so they share the new store. Only
     * IllegalArgumentException from initialize is caught and logged.
     */
    private void setupSHealthConnectionObjects()
    {
        m_dataStore = new HealthDataStore(m_context, m_connectionListener);
        m_resolver = new HealthDataResolver(m_dataStore, null);
        m_pmsManager = new HealthPermissionManager(m_dataStore);

        try
        {
            m_healthDataService.initialize(TheApplicationContext.getApplicationContext());
        }
        catch (IllegalArgumentException e)
        {
            Log2.error("S Health", "Context given to health data service initialization was null or wrong: " + e.getMessage());
        }
    }

    /**
     * Synchronous query against the current permission manager. It returns true only when no key
     * in the chosen set maps to FALSE; for example, FOOD with {food_intake=true, food_info=false}
     * gives false. m_pmsManager is used without a null check, so a connect must have built it
     * first.
     */
    boolean arePermissionsAcquired(SHealthPermissionType type)
    {
        Map<HealthPermissionManager.PermissionKey, Boolean> resultMap;

        switch (type)
        {
            case GLUCOSE:
                resultMap = m_pmsManager.isPermissionAcquired(m_glucosePermissionKeySet);
                break;
            case FOOD:
                resultMap = m_pmsManager.isPermissionAcquired(m_foodPermissionKeySet);
                break;
            case EXERCISE:
                resultMap = m_pmsManager.isPermissionAcquired(m_exercisePermissionKeySet);
                break;
            default:
                resultMap = null;
        }

        if (resultMap == null)
            return false;

        return !(resultMap.containsValue(Boolean.FALSE));
    }

    /**
     * Checks the connection again because it may have dropped since the caller's check. Every
     * failure path clears m_requestInProgress and calls onRequestFailure, while success leaves the
     * flag set until m_permissionListener runs.
     */
    private void requestPermissions(Activity activity, SHealthPermissionType type)
    {
        if(m_connectedToSHealth)
        {
            try
            {
                switch (type)
                {
                    case GLUCOSE:
                        m_pmsManager.requestPermissions(m_glucosePermissionKeySet, activity).setResultListener(m_permissionListener);
                        break;
                    case FOOD:
                        m_pmsManager.requestPermissions(m_foodPermissionKeySet, activity).setResultListener(m_permissionListener);
                        break;
                    // EXERCISE lands here: the busy flag is cleared and the request fails without
                    // showing a dialog.
                    default:
                        m_requestInProgress = false;
                        m_requestCallback.onRequestFailure(new Exception("type not added to switch"));
                        return;
                }
            }
            catch (Exception e)
            {
                m_requestInProgress = false;
                Log2.error("S Health", "S Health Permission Request error: " + e.getClass().getName() + " - " + e.getMessage());
                m_requestCallback.onRequestFailure(e);
            }   
        }
        else
        {
            m_requestInProgress = false;
            m_requestCallback.onRequestFailure(new Exception("disconnected during request"));
        }
    }

    private final HealthDataStore.ConnectionListener m_connectionListener = new HealthDataStore.ConnectionListener()
    {

        @Override
        public void onConnected()
        {
            // Marks the handler connected and clears the busy flag before calling back, so
            // onConnect can immediately call requestSHealthPermissions.
            m_connectedToSHealth = true;
            SHealthHelper.instance().setStringID();
            m_requestInProgress = false;
            if (m_connectCallback != null)
            {
                m_connectCallback.onConnect();
                // Nulled so a later reconnection does not report to this callback again.
                m_connectCallback = null;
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
            // Both flags are cleared so a new connectToSHealth call is accepted after a failure.
            m_connectedToSHealth = false;
            m_requestInProgress = false;
            if(m_connectCallback != null) {
                m_connectCallback.onConnectionFailure(error);
                m_connectCallback = null;
            } 
        }

        @Override
        public void onDisconnected()
        {
            // Drops both callbacks, so a permission result arriving after this only clears the
            // busy flag.
            m_connectedToSHealth = false;
            m_requestCallback = null;
            m_connectCallback = null;
            m_requestInProgress = false;
        }
    };

    /**
     * Any denied key reports not acquired. The busy flag is cleared even when the callback was
     * released, so the next request can start.
     */
    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> m_permissionListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>()
    {
        @Override
        public void onResult(HealthPermissionManager.PermissionResult result)
        {
            if (m_requestCallback != null)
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
            m_requestInProgress = false;
        }
    };

    /**
     * The null check covers the first connect, when no store exists yet. Resetting the flags lets
     * connectService start over after a failed or stale connection.
     */
    private void disconnect()
    {
        if(m_dataStore != null) {
            m_dataStore.disconnectService();
        }
        m_requestInProgress = false;
        m_connectedToSHealth = false;
    }

    /**
     * Looks up the package named by a string resource. NameNotFoundException means it is not
     * installed and also clears m_connectedToSHealth.
     */
    boolean isSHealthInstalled()
    {
        boolean update = true;
        PackageManager manager = m_context.getPackageManager();
        try
        {
            String packageName = m_context.getResources().getString(R.string.sHealth_package_name);
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            update = false;
            m_connectedToSHealth = false;
        }

        return update;
    }

    /**
     * Returns the resolver to the first caller only; later calls get null until releaseResolver().
     * When no resolver exists yet, it returns null and leaves the flag false, so a call after
     * connecting can still succeed.
     */
    @Nullable
    HealthDataResolver checkoutResolver()
    {
        if(!m_resolverCheckedOut)
        {
            m_resolverCheckedOut = m_resolver != null;
            return m_resolver;
        }
        
        return null;
    }
    
    /**
     *  Releases the resolver obtained from checkoutResolver().
     */
    void releaseResolver()
    {
        m_resolverCheckedOut = false;
    }

    /**
     * The store is replaced on each connect, so a reference kept across connectToSHealth points to
     * the previous, disconnected store.
     */
    HealthDataStore getDataStore()
    {
        return m_dataStore;
    }

    /**
     * Reflects the last listener event or local reset, not a live query of the service.
     */
    boolean isConnectedToSHealth()
    {
        return m_connectedToSHealth;
    }

}
