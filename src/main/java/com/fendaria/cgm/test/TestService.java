/*
 * Android service that runs a test socket server on port 4343 in its own thread and lazily builds
 * the test request dispatcher from application components. onCreate registers a receiver for Wi-Fi
 * supplicant connection changes and prepares the server thread. onStartCommand starts that thread
 * and waits for app initialization, and getTestDispatcher assembles the dispatcher on first use
 * after each start.
 */
package com.fendaria.cgm.test;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fendaria.cgm.CgmApplication;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.component_provider.AppCompatWSInterceptor;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.test.api.TestDispatcher;

public class TestService extends Service
{
    private TestDispatcher m_dispatcher;
    TestSocketServer m_socketRunnable;
    private Thread m_thread;
    private final BroadcastReceiver m_broadcastReceiver = new ConnectionChangeReceiver(this);

    @Override
    public void onCreate()
    {
        super.onCreate();

        final IntentFilter intentFilter;

        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

        registerReceiver(m_broadcastReceiver, intentFilter);

        // The runnable is only wrapped in a thread here; onStartCommand is what starts it.
        m_socketRunnable = new TestSocketServer(this, 4343);
        m_thread = new Thread(m_socketRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Later start commands find the thread alive and do not start it again.
        if (!m_thread.isAlive())
        {
            m_thread.start();
        }

        // Polls every millisecond until AppInitializationMonitor reports completion. Because
        // onStartCommand runs on the main thread, the call does not return before initialization
        // finishes. An interrupt is rethrown as a RuntimeException.
        while(!AppInitializationMonitor.instance().isComplete())
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }

        // Clearing the dispatcher makes the next getTestDispatcher call rebuild it from the
        // current components.
        m_dispatcher = null;

        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if its process is killed.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service is driven only by start
        // commands.
        return null;
    }

    final TestDispatcher getTestDispatcher()
    {
        // Built once per reset: components are fetched from the application by class and handed to
        // a TestRequestHandler.
        if(m_dispatcher == null)
        {
            ActivitiesConnections.instance().getCGMProvider();
            CgmApplication application = (CgmApplication) this.getApplication();
            CgmComponents cgmComponents = application.getComponent(CgmComponents.class);
            TestCommunicationInterceptor testCommunicationInterceptor = application.getComponent(TestCommunicationInterceptor.class);
            ShareWebserviceFaultInjector webserviceFaultInjector = application.getComponent(ShareWebserviceFaultInjector.class);
            BulkDataWebserviceDelegate bulkDataWebserviceDelegate = application.getComponent(BulkDataWebserviceDelegate.class);
            AppCompatWSInterceptor wsInterceptor = application.getComponent(AppCompatWSInterceptor.class);

            m_dispatcher = new TestRequestHandler(cgmComponents, testCommunicationInterceptor, webserviceFaultInjector, bulkDataWebserviceDelegate, wsInterceptor);
        }
        return m_dispatcher;
    }
}
