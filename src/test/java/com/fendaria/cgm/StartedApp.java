package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.BuildConfig;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.component_provider.CgmService;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.transmitter.mediator.BleCommunicationService;
import com.fendaria.cgm.transmitter.mediator.TransmitterMediatorComponent;
import com.fendaria.cgm.transmitter.mediator.TxBatteryStep;
import com.fendaria.start.DataPartition;
import com.fendaria.start.PhoneApps;
import com.fendaria.start.PhoneMedia;
import com.fendaria.start.ServiceHost;
import com.fendaria.start.StandInAir;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;
import com.fendaria.stubs.server.ReplacementServer;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app as Android starts it from its manifest: CgmApplication, created at a test's first use
 * of it (lazily), so that what the phone and this machine give the app is in place before
 * CgmApplication.onCreate starts its initialization thread: the keystore stand-in, the
 * replacement web services, the phone's data partition (DataPartition), its media framework's
 * sound durations (PhoneMedia) and the heartbeat service.
 * Android creates a service the app starts and hands a bind of it the service's binder;
 * Robolectric only records the start and hands the bind a null binder, so here the service object
 * is made first, its binder is what the bind gets, and it is created once the app has started it.
 * A test may put the transmitter stand-in on the air ({@link #putOnAir}); the app's Bluetooth
 * service is then created as Android does (ServiceHost), and await keeps the stand-in advertising.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = CgmApplication.class, shadows = {ServiceHost.class, DataPartition.class})
public abstract class StartedApp
{
    private static final ComponentName HEARTBEAT_SERVICE = new ComponentName(BuildConfig.APPLICATION_ID, CgmService.class.getName());
    /** The transmitter stand-in while a test has it on the air. */
    private static StandInAir s_air;

    ReplacementServer m_server;
    private CgmService m_heartbeatService;
    private ServiceController<CgmService> m_heartbeatController;
    private Thread.UncaughtExceptionHandler m_defaultHandler;

    @Before
    public void startHost() throws Exception
    {
        AndroidKeyStoreProvider.install();
        // a new process: no database failure from an app started before (a static of the splash)
        AppCompatabilityActivity.setDatabaseError(false);
        // nor a reading or battery check the mediator kept from a transmitter before (its statics)
        ReflectionHelpers.setStaticField(TransmitterMediatorComponent.class, "m_oldGlucose", null);
        ReflectionHelpers.setStaticField(TxBatteryStep.class, "s_lastBatteryCheck", null);
        ReflectionHelpers.setStaticField(TxBatteryStep.class, "s_transmitterId", null);
        m_server = ReplacementServer.start();
        m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        m_heartbeatService = new CgmService();
        ServiceHost instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // the app's services keep Robolectric's behaviour unless a test hosts them
        instrumentation.hostOnly();
        // as Android does, starting an activity the manifest does not declare throws ActivityNotFoundException
        ReflectionHelpers.callInstanceMethod(instrumentation, "checkActivities", ClassParameter.from(boolean.class, true));
        PhoneApps.install();
        PhoneMedia.install();
        ReflectionHelpers.callInstanceMethod(instrumentation,
                "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, new Intent().setComponent(HEARTBEAT_SERVICE)),
                ClassParameter.from(ComponentName.class, HEARTBEAT_SERVICE),
                ClassParameter.from(IBinder.class, m_heartbeatService.onBind(null)));
    }

    @After
    public void stopHost()
    {
        ((ServiceHost) Shadow.extract(ShadowInstrumentation.getInstrumentation())).destroyServices();
        if (s_air != null)
        {
            s_air.close();
            s_air = null;
        }
        m_server.stop();
        // the process ends: its receivers go with it (LocalBroadcastManager outlives a test here)
        if (m_heartbeatController != null)
        {
            m_heartbeatController.destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(m_defaultHandler);
        TimeBase.reset();
        TimeBase.setNeedsToInitializeTimeBase();
        Log2.initialize(new AndroidLogProxy(false));
    }

    /**
     * Creates the manifest's Application, whose onCreate starts the initialization thread, waits
     * for it to complete and creates the heartbeat service the app started.
     */
    CgmApplication startApp() throws InterruptedException
    {
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        await(() -> AppInitializationMonitor.instance().isComplete());
        for (Intent started : shadowOf(app).getAllStartedServices())
        {
            if (HEARTBEAT_SERVICE.equals(started.getComponent()))
            {
                m_heartbeatController = ServiceController.of(m_heartbeatService, started).create();
                break;
            }
        }
        return app;
    }

    /** The manifest's launcher activity, as the launcher starts it. */
    static ActivityController<AppCompatabilityActivity> splash(CgmApplication app)
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppCompatabilityActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(AppCompatabilityActivity.class, launch).setup();
    }

    /**
     * Puts the transmitter stand-in on the air in its session (the phone ready for it; 119 mg/dL
     * taken now, see StandInAir.inSession), and has the app's BleCommunicationService created
     * when the app starts it, as Android does.
     */
    static StandInAir putOnAir(String transmitterId)
    {
        host(BleCommunicationService.class);
        s_air = StandInAir.inSession(RuntimeEnvironment.getApplication(), transmitterId, 1500);
        return s_air;
    }

    /** Has these services of the app created when the app starts or binds them, as Android does (ServiceHost). */
    @SafeVarargs
    static void host(Class<? extends Service>... services)
    {
        for (Class<? extends Service> service : services)
        {
            ((ServiceHost) Shadow.extract(ShadowInstrumentation.getInstrumentation())).host(
                    new ComponentName(BuildConfig.APPLICATION_ID, service.getName()));
        }
    }

    /** Hands the app the transmitter id, as the setup wizard's last step does. */
    static void pair(CgmApplication app, String transmitterId)
    {
        app.getComponent(CgmComponents.class).getCgmProvider().setTransmitterId(new TransmitterId(transmitterId));
    }

    /**
     * Marks the user signed in, the legal agreements accepted and the setup wizard complete, in
     * the app's settings, as the app's own shortcut to the trend screen for automated tests does.
     */
    static void completeSetup(CgmApplication app)
    {
        AppSettings settings = app.getComponent(AppSettings.class);
        settings.setPublisherID(UUID.randomUUID());
        settings.setHasAcceptedLegalAgreements(true);
        settings.setCompletedInitialSetupWizard(true);
    }

    /**
     * Runs the main thread (its clock moving on in frames) until the app starts an activity, and
     * returns that start, checking the activity's class.
     */
    static Intent nextStarted(Class<?> activity) throws InterruptedException
    {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Runs the main thread, its clock moving on in frames, until done holds (at most 60 s of its clock). */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        boolean holds = done.getAsBoolean();
        for (int i = 0; i < 3750 && !holds; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (s_air != null)
            {
                s_air.advertise();
            }
            Thread.sleep(4);
            holds = done.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }
}
