package com.fendaria.start;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fendaria.cgm.activities.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Android's part in the app's own services, for the start command and the tests: Robolectric only
 * records startService and hands bindService a null binder, where Android creates the service.
 * Here a started service of the app is created on the main thread (onCreate once, then
 * onStartCommand with the intent of each start), and a bind gets the binder of the service's
 * onBind on the main thread, once the service exists (or at once with BIND_AUTO_CREATE). Intents
 * for other packages keep Robolectric's behaviour, as do the services a test leaves out
 * ({@link #hostOnly}).
 */
@Implements(Instrumentation.class)
public class ServiceHost extends ShadowInstrumentation
{
    private final Map<ComponentName, ServiceController<? extends Service>> m_services = new HashMap<>();
    private final Map<ComponentName, IBinder> m_binders = new HashMap<>();
    private final Map<ComponentName, List<Runnable>> m_waiting = new HashMap<>();
    private int m_startId;
    /** The app's services it creates: null for all (the start command), or those a test names. */
    private Set<ComponentName> m_hosted;

    /**
     * Creates only these of the app's services (for tests, whose other services keep Robolectric's
     * behaviour: a start recorded, a bind given the binder the test registered).
     */
    public void hostOnly(ComponentName... services)
    {
        m_hosted = new HashSet<>(Arrays.asList(services));
    }

    /** Creates these of the app's services too, beside those hostOnly named. */
    public void host(ComponentName... services)
    {
        m_hosted.addAll(Arrays.asList(services));
    }

    /** Destroys the services it created, as the end of the app's process ends them. */
    public void destroyServices()
    {
        m_services.values().forEach(ServiceController::destroy);
        m_services.clear();
    }

    @Override
    protected ComponentName startService(Intent intent)
    {
        ComponentName result = super.startService(intent);
        ComponentName component = own(intent);
        if (component != null)
        {
            Intent copy = new Intent(intent);
            // onStartCommand gets this start's intent, as on Android, not the one the service was built with
            main(() -> create(component, copy).withIntent(copy).startCommand(0, ++m_startId));
        }
        return result;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags)
    {
        return bind(intent, flags, connection, null) || super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection)
    {
        return bind(intent, flags, connection, executor) || super.bindService(intent, flags, executor, connection);
    }

    private boolean bind(Intent intent, int flags, ServiceConnection connection, Executor executor)
    {
        ComponentName component = own(intent);
        if (component == null)
        {
            return false;
        }
        Intent copy = new Intent(intent);
        Runnable connect = () -> {
            IBinder binder = m_binders.computeIfAbsent(component, name -> m_services.get(name).get().onBind(copy));
            Runnable deliver = () -> connection.onServiceConnected(component, binder);
            if (executor == null)
            {
                deliver.run();
            }
            else
            {
                executor.execute(deliver);
            }
        };
        main(() -> {
            if (m_services.containsKey(component) || (flags & Context.BIND_AUTO_CREATE) != 0)
            {
                create(component, copy);
                connect.run();
            }
            else
            {
                m_waiting.computeIfAbsent(component, name -> new ArrayList<>()).add(connect);
            }
        });
        return true;
    }

    /** The service, created on first use; binds that waited for it connect now. */
    private ServiceController<? extends Service> create(ComponentName component, Intent intent)
    {
        ServiceController<? extends Service> service = m_services.get(component);
        if (service == null)
        {
            try
            {
                service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            m_services.put(component, service);
            List<Runnable> waiting = m_waiting.remove(component);
            if (waiting != null)
            {
                waiting.forEach(Runnable::run);
            }
        }
        return service;
    }

    /** The component of a hosted service of the app's own package (explicit intents), or null. */
    private ComponentName own(Intent intent)
    {
        ComponentName component = intent.getComponent();
        return component != null && BuildConfig.APPLICATION_ID.equals(component.getPackageName())
                && (m_hosted == null || m_hosted.contains(component)) ? component : null;
    }

    private static void main(Runnable work)
    {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
